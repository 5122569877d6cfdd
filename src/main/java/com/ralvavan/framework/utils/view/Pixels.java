package com.ralvavan.framework.utils.view;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions against the system display metrics.
 */
public class Pixels {

    public static int convertDipsToPixels(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Pixels to dp for a screen of the given density coefficient (1 at 160 dpi).
     */
    public static float convertPixelsToDips(int px, float densityCoeff) {
        return px / densityCoeff;
    }

    public static int convertSpToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }
}
