package com.ralvavan.framework.utils.graphics;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class AQColorUtils {

    /**
     * The candidate text colour that reads best on the background: the preferred one when its
     * contrast is enough for the text size (WCAG: 3 for large text, 4.5 otherwise), else the
     * fallback.
     */
    public static int getForegroundTextColor(int preferredColor, int fallbackColor, int backgroundColor, int textSizePx) {
        double needed = textSizePx >= 24 ? 3 : 4.5;
        return contrast(preferredColor, backgroundColor) >= needed ? preferredColor : fallbackColor;
    }

    /**
     * The darker of the two colours (lower luminance).
     */
    public static int getDarkestColor(int color1, int color2) {
        return luminance(color2) < luminance(color1) ? color2 : color1;
    }

    private static double contrast(int a, int b) {
        double la = luminance(a) + 0.05;
        double lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int color) {
        return 0.2126 * channel(Color.red(color)) + 0.7152 * channel(Color.green(color)) + 0.0722 * channel(Color.blue(color));
    }

    private static double channel(int value) {
        double c = value / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
