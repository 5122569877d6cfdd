package com.ralvavan.storekit.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.storekit.view.cellview.BaseCellView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Internet;

import java.util.Map;

/**
 * View helpers of the store: the progress overlay, cover ratios and heights read from metadata,
 * grid sizes and the network check.
 */
public class StoreKitViewUtil {

    /**
     * Cover ratio (width / height) when the metadata gives none.
     */
    public static final float DEFAULT_RATIO = 0.8f;

    /**
     * Header height, in dips, when the metadata gives none.
     */
    public static final int DEFAULT_HEIGHT = 200;

    /**
     * Shows (over the container's other children) or removes the progress overlay of the
     * container: a spinner above a text whose id is sk_progressBar_text.
     */
    public static void setProgressBar(ViewGroup container, boolean enabled) {
        View overlay = (View) container.getTag(R.id.sk_progressBar);
        if (enabled && overlay == null) {
            Context context = container.getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setClickable(true);
            ProgressBar progressBar = new ProgressBar(context);
            setProgressBarColorFilter(context, progressBar);
            layout.addView(progressBar);
            TextView text = new TextView(context);
            text.setId(R.id.sk_progressBar_text);
            text.setText(R.string.sk_loading);
            layout.addView(text);
            container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setTag(R.id.sk_progressBar, layout);
        } else if (!enabled && overlay != null) {
            container.removeView(overlay);
            container.setTag(R.id.sk_progressBar, null);
        }
    }

    /**
     * Draws the progress bar in the theme's primary colour.
     */
    public static void setProgressBarColorFilter(Context context, ProgressBar progressBar) {
        int color = StoreKitApplication.getInstance().getKioskTheme().getPrimaryColor();
        Drawable[] drawables = {progressBar.getIndeterminateDrawable(), progressBar.getProgressDrawable()};
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * The cover ratio (width / height) of the "ratio" metadata entry, a number or a text;
     * DEFAULT_RATIO without a valid one.
     */
    public static float getRatioDimensions(Map<String, Object> metaDatas) {
        float ratio = readNumber(metaDatas, "ratio");
        return ratio > 0 ? ratio : DEFAULT_RATIO;
    }

    /**
     * The header height, in dips, of the "height" metadata entry; DEFAULT_HEIGHT without a valid
     * one.
     */
    public static int parseHeights(Context context, Map<String, Object> metaDatas) {
        int height = Math.round(readNumber(metaDatas, "height"));
        return height > 0 ? height : DEFAULT_HEIGHT;
    }

    private static float readNumber(Map<String, Object> metaDatas, String key) {
        Object value = metaDatas == null ? null : metaDatas.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? 0 : Float.parseFloat(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * percent % of the screen width, in pixels, less marginPx on each side, and never under
     * minPercent % of the width.
     */
    public static int getPercentScreen(Context context, int minPercent, int percent, int marginPx) {
        int screenWidth = DeviceUtils.getDisplaySize(context).x;
        return Math.max(screenWidth * minPercent / 100, screenWidth * percent / 100 - 2 * marginPx);
    }

    /**
     * The outer size of a grid cell whose cover is height pixels high (the default grid cover
     * height for 0) at the given cover ratio (DEFAULT_RATIO for 0), margins, borders and texts
     * included. The width is at least 1 and at most screenWidth; the cover is then scaled down.
     */
    public static Point getGridItemSizeFromHeight(Context context, int height, int screenWidth, float ratio) {
        int border = 2 * (context.getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace)
                + context.getResources().getDimensionPixelOffset(R.dimen.cellview_cardElevation));
        float coverRatio = ratio > 0 ? ratio : DEFAULT_RATIO;
        int coverHeight = height > 0 ? height : context.getResources().getDimensionPixelSize(R.dimen.storekit_grid_item_height);
        int width = Math.max(1, Math.min(screenWidth, Math.round(coverHeight * coverRatio) + border));
        coverHeight = Math.round(Math.max(0, width - border) / coverRatio);
        return new Point(width, coverHeight + border + BaseCellView.getTextViewTotalHeight(context));
    }

    /**
     * Whether the device is online; when it is not, the no-internet snackbar shows on the view.
     */
    public static boolean checkNetworkAvailability(View view) {
        boolean available = Internet.checkInternetConnection(view.getContext());
        if (!available) {
            SKSnackbar.makeNoInternetSnackBar(view, null).show();
        }
        return available;
    }
}
