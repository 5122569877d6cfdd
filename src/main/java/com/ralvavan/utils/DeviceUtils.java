package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Facts about this device's screen.
 */
public class DeviceUtils {

    /**
     * Smallest-width buckets in dp (as the sw320dp… resource qualifiers).
     */
    private static final int[] SMALLEST_WIDTH_CATEGORIES = {320, 480, 600, 720};

    public static float getDeviceDiagonalInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }

    /**
     * Screen size in pixels in the current orientation.
     */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getSmallestScreenWithDP(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /**
     * The largest bucket not above the given smallest width, 0 below the first one.
     */
    public static int getSmallestWidthCategory(float smallestWidthDp) {
        int category = 0;
        for (int value : SMALLEST_WIDTH_CATEGORIES) {
            if (smallestWidthDp >= value) {
                category = value;
            }
        }
        return category;
    }
}
