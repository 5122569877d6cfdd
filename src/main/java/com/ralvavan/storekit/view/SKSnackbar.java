/*
 * Builds Snackbars styled for the kiosk. make creates the base bar and sets its action text colour
 * from the app theme. The other factories call make, add a preset action label and forward action
 * clicks to an optional listener. The timeout variant also turns the bar orange, forces white
 * action text and inserts a warning icon. Two helpers colour a message's text or set a bar's
 * background from a colour resource.
 */
package com.ralvavan.storekit.view;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.theme.KioskThemeInterface;

public class SKSnackbar {

    /**
     * Every other factory here starts from this bar. The action colour comes from
     * AQColorUtils.getForegroundTextColor, given the theme's primary colour, white, the fixed
     * #323232 background and the text size.
     */
    public static Snackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        Snackbar snackBar = Snackbar.make(view, text, duration);
        KioskThemeInterface theme = StoreKitApplication.getInstance().getKioskTheme();
        // The size is handed over in pixels, so 14sp is converted first.
        int snackSize = Pixels.convertSpToPx(14);
        int bgColor = Color.parseColor("#323232");
        int textColor = AQColorUtils.getForegroundTextColor(theme.getPrimaryColor(),
                ContextCompat.getColor(view.getContext(), R.color.white),
                bgColor, snackSize);

        snackBar.setActionTextColor(textColor);

        return snackBar;
    }

    /**
     * actionText becomes the bar's message, while the button label is always the R.string.ok
     * string.
     */
    public static Snackbar makeOkSnackBar(@NonNull final View v, String actionText, @Nullable final View.OnClickListener listener) {

        final Snackbar snack = make(v, actionText, Snackbar.LENGTH_LONG);

        snack.setAction(v.getContext().getResources().getString(R.string.ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is forwarded only when a listener was given; with null the button does
                // nothing more here.
                if (listener != null) {
                    listener.onClick(v);
                }
            }

        });

        return snack;
    }


    public static Snackbar makeNoInternetSnackBar(@NonNull final View v, @Nullable final View.OnClickListener listener) {

        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or replaced.
        final Snackbar snack = make(v, v.getContext().getResources().getString(R.string.issue_detail_no_internet_toast), Snackbar.LENGTH_INDEFINITE);

        snack.setAction(v.getContext().getResources().getString(R.string.settings), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wi-Fi settings open first, then the caller's listener runs.
                v.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                if (listener != null) {
                    listener.onClick(v);
                }
            }

        });
        return snack;
    }

    public static Snackbar makeTimeoutSnackBar(@NonNull final View v, @Nullable final View.OnClickListener listener) {

        final Snackbar snack = make(v, v.getContext().getResources().getString(R.string.offline_loading_failed), Snackbar.LENGTH_INDEFINITE);

        snack.setAction(v.getContext().getString(R.string.offline_retry), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }

        });

        // These two calls override the theme-based action colour set in make, so the text stays
        // white on orange.
        snack.getView().setBackgroundColor(v.getResources().getColor(R.color.orangeAlert));
        snack.setActionTextColor(Color.WHITE);

        ImageView alertIcon = new ImageView(v.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        alertIcon.setLayoutParams(params);
        alertIcon.setImageDrawable(VectorDrawableCompat.create(v.getResources(), R.drawable.ic_warning, v.getContext().getTheme()));
        alertIcon.setColorFilter(Color.WHITE);
        // The cast expects the bar's first child to be a LinearLayout; adding at index 0 places
        // the icon before the message.
        LinearLayout layout = (LinearLayout) ((Snackbar.SnackbarLayout) snack.getView()).getChildAt(0);
        layout.addView(alertIcon, 0);

        return snack;
    }

    public static CharSequence getTextColor(CharSequence message, int color) {
        // Copies message into a new builder and colours its full length, from 0 to
        // message.length().
        SpannableStringBuilder spannable = new SpannableStringBuilder().append(message);
        spannable.setSpan(new ForegroundColorSpan(color), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static void setBackgroundColor(Snackbar snackBar, int color) {
        View snackBarView = snackBar.getView();
        // color is a colour resource id, resolved against the bar view's context, not a raw ARGB
        // value.
        snackBarView.setBackgroundColor(ContextCompat.getColor(snackBarView.getContext(), color));
    }

}
