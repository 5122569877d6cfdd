package com.ralvavan.storekit.view.detailview.issue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;

/**
 * FrameLayout containing a button with a check state.
 *
 */
public class SimpleButtonView extends FrameLayout {

    /**
     * The TextView.
     */
    private TextView _textView;

    /**
     * The background drawable.
     */
    private Drawable _backgroundDrawable;

    /**
     * The color filter.
     */
    private ColorFilter _colorFilter;

    /**
     * The local onClickListener.
     */
    private OnClickListener _onClickListener;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public SimpleButtonView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs   The attributes.
     */
    public SimpleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context  The context.
     * @param attrs    The attributes.
     * @param defStyle The style.
     */
    public SimpleButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The text view and background are only available after inflation. A filter passed earlier
        // to setColorFilter is stored and applied here once the drawable exists.
        _textView = findViewById(R.id.sk_issue_textview);
        // Mutated, so this button's tint does not reach other buttons with the same background.
        _backgroundDrawable = getBackground() != null ? getBackground().mutate() : null;

        if (_colorFilter != null && _backgroundDrawable != null) {
            _backgroundDrawable.setColorFilter(_colorFilter);
        }
    }

    /**
     * Get the textview.
     *
     * @return The TextView.
     */
    public TextView getTextView() {
        return _textView;
    }

    /**
     * Call this method when state change.
     *
     * @param isChecked the checked state.
     */
    public void checkButton(boolean isChecked) {

        // The checked state is shown only by the left compound drawable. isChecked reads that same
        // slot, so the two must stay in step.
        if (isChecked) {
            _textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_done_white_24dp), null, null, null);
            _textView.setCompoundDrawablePadding(Pixels.convertDipsToPixels(10));
            _textView.setPadding(0, 0, 10, 0);
        } else {
            _textView.setCompoundDrawables(null, null, null, null);
            _textView.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Set the color filter to modify the background.
     *
     * @param color The color.
     */
    public void setColorFilter(int color) {
        // SRC_ATOP tints only the opaque pixels of the background, so its shape is kept.
        _colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (_backgroundDrawable != null) {
            _backgroundDrawable.setColorFilter(_colorFilter);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _textView.setEnabled(enabled);

        // Disabling replaces the custom tint with light grey. Enabling restores the stored filter,
        // or clears the tint when none was set.
        if (_backgroundDrawable != null) {
            if (enabled) {
                if (_colorFilter != null) {
                    _backgroundDrawable.setColorFilter(_colorFilter);
                } else {
                    _backgroundDrawable.clearColorFilter();
                }
            } else {
                _backgroundDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is kept here so that getOnClickListener can return it.
        this._onClickListener = l;
    }

    /**
     * Get the current onClickListener.
     *
     * @return The onClickListener.
     */
    public OnClickListener getOnClickListener() {
        return _onClickListener;
    }

    /**
     * Get the current check state.
     *
     * @return True if checked.
     */
    public boolean isChecked() {
        // Index 0 is the left drawable, the one that checkButton sets or clears.
        return _textView.getCompoundDrawables()[0] != null;
    }

}
