// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.palettes;

public class PaletteEntry {

    private int stroke;

    public PaletteEntry() {
    }

    PaletteEntry(PaletteEntry other) {
        this.stroke = other.stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public int getStroke() {
        return stroke;
    }
}
