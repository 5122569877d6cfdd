package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;

/**
 * Facts about this device's screen.
 */
public class DeviceUtils {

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
     * The largest smallest-width bucket (IssueKioskUtils._smallestWidthCategoryList) not above the
     * given smallest width, 0 below the first one.
     */
    public static int getSmallestWidthCategory(float smallestWidthDp) {
        int category = 0;
        for (int value : IssueKioskUtils._smallestWidthCategoryList) {
            if (smallestWidthDp >= value) {
                category = value;
            }
        }
        return category;
    }
}
