package com.ralvavan.framework.utils.view;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions against the system display metrics.
 */
public class Pixels {

    public static int convertSpToPx(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()));
    }
}
