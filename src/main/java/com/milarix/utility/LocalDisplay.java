/*
 * Caches the screen width and density in init, which BaseApplication calls at startup, and
 * converts sizes to pixels from them.
 */
package com.milarix.utility;

import android.content.Context;
import android.util.DisplayMetrics;

public class LocalDisplay {
    private static int SCREEN_WIDTH_PIXELS;
    private static float SCREEN_DENSITY;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH_PIXELS = dm.widthPixels;
        SCREEN_DENSITY = dm.density;
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which gives 28 px.
        // Before init the density is 0, so every result is 0.
        return (int) (dp * SCREEN_DENSITY + 0.5f);
    }

    /** Sizes from a 360dp-wide design, scaled to the real screen width. */
    public static int designedDP2px(float designedDp) {
        // For example, on a 1080 px wide screen, 36 design dp gives 36 * 1080 / 360 = 108 px.
        return (int) (designedDp * SCREEN_WIDTH_PIXELS / 360 + 0.5f);
    }
}
