package com.ralvavan.dp.kioskwidgets.view.fresco;

import android.graphics.PointF;

/**
 * The parallax effect of an image taller than its view: the part shown slides down the image as
 * the view moves up through its list.
 */
public class FrescoParallax {

    /**
     * The focus point for a view of height viewHeight whose top is at top in a list of height
     * recyclerViewHeight: y goes from 0 (view entering at the bottom) to 1 (view leaving at the
     * top). The centre when the image is no taller than the view.
     */
    public static PointF calculateNewFocusPoint(int viewHeight, int recyclerViewHeight, float top, float realImageHeight) {
        if (realImageHeight <= viewHeight || recyclerViewHeight + viewHeight <= 0) {
            return new PointF(0.5f, 0.5f);
        }
        float progress = 1f - (top + viewHeight) / (recyclerViewHeight + viewHeight);
        return new PointF(0.5f, Math.max(0f, Math.min(1f, progress)));
    }
}
