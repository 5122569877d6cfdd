package com.ralvavan.storekit.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.utils.Internet;

import java.util.HashMap;

/**
 * View helpers shared by the store screens.
 */
public class StoreKitViewUtil {

    /**
     * Cover width / height used when the metadata gives no "ratio".
     */
    public static final float DEFAULT_RATIO = 0.8f;

    /**
     * Shows a spinning progress bar over the container, or removes it.
     */
    public static void setProgressBar(ViewGroup container, boolean enabled) {
        View progress = container.findViewById(R.id.sk_progressBar_text);
        if (enabled && progress == null) {
            ProgressBar bar = new ProgressBar(container.getContext());
            bar.setId(R.id.sk_progressBar_text);
            setProgressBarColorFilter(container.getContext(), bar);
            if (container instanceof FrameLayout) {
                container.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            } else {
                container.addView(bar);
            }
        } else if (!enabled && progress != null) {
            ((ViewGroup) progress.getParent()).removeView(progress);
        }
    }

    /**
     * Tints the progress bar with the app's primary colour.
     */
    public static void setProgressBarColorFilter(Context context, ProgressBar progressBar) {
        int color = ContextCompat.getColor(context, R.color.app_solid_primary_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(color));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        } else if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The cover ratio (width / height) kept under "ratio" in the metadata, else {@link #DEFAULT_RATIO}.
     */
    public static float getRatioDimensions(HashMap<String, Object> metaDatas) {
        Object ratio = metaDatas == null ? null : metaDatas.get("ratio");
        if (ratio instanceof Number && ((Number) ratio).floatValue() > 0) {
            return ((Number) ratio).floatValue();
        }
        return DEFAULT_RATIO;
    }

    /**
     * True when the device is online; otherwise shows the no-internet snackbar on the view.
     */
    public static boolean checkNetworkAvailability(View view) {
        if (Internet.checkInternetConnection(view.getContext())) {
            return true;
        }
        SKSnackbar.makeNoInternetSnackBar(view, null).show();
        return false;
    }
}
