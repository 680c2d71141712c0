package com.elravex.linkmng.util;

import android.os.Build;

public class BuildUtils {
    /**
     * Indicates whether Honeycomb and later is used.
     *
     * @return true if Honeycomb and later is used.
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * API level 14 is Ice Cream Sandwich, so this is true on that level and on every later one.
     */
    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
