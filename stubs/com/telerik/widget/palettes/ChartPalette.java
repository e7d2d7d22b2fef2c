// Stand-in for the outside library (not the real one): it draws nothing.
package com.telerik.widget.palettes;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChartPalette {

    private final Map<String, PaletteEntry> entries = new LinkedHashMap<String, PaletteEntry>();

    public ChartPalette() {
    }

    /** A copy whose entries can be changed without changing this palette. */
    @Override
    public ChartPalette clone() {
        ChartPalette copy = new ChartPalette();
        for (Map.Entry<String, PaletteEntry> e : entries.entrySet()) {
            copy.entries.put(e.getKey(), new PaletteEntry(e.getValue()));
        }
        return copy;
    }

    /** The entry at the index of the family; it is created if it is not there yet. */
    public PaletteEntry getEntry(String family, int index) {
        String key = family + "#" + index;
        PaletteEntry entry = entries.get(key);
        if (entry == null) {
            entry = new PaletteEntry();
            entries.put(key, entry);
        }
        return entry;
    }
}
