/*
 * Returns packed ARGB colour ints for a fixed set of RGB colours, with the caller choosing the
 * alpha from 0 (transparent) to 255 (opaque). For example, LightBlue(255) gives the opaque stroke
 * colour set in the other-costs chart palette.
 */
package com.jalneren.autoexpenselog;

import android.graphics.Color;

public class Colours {
    public static int Blue(int alpha) { return Color.argb(alpha, 0, 84, 166); }
    public static int LightBlue(int alpha) { return Color.argb(alpha, 86, 116, 185); }
    public static int LightRed(int alpha) { return Color.argb(alpha, 242, 108, 79); }
    public static int LightGreen(int alpha) { return Color.argb(alpha, 60, 184, 120); }
    public static int PastelCyanBlue(int alpha) { return Color.argb(alpha, 125, 167, 217);}
    public static int PastelBlue(int alpha) { return Color.argb(alpha, 131, 147, 217);}
    public static int PastelRed(int alpha) { return Color.argb(alpha, 246, 150, 121);}
    public static int PastelGreen(int alpha) { return Color.argb(alpha, 130, 202, 156);}
    public static int Orange(int alpha) { return Color.argb(alpha, 255, 165, 0); }

}
