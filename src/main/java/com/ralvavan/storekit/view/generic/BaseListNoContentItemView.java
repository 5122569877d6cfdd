package com.ralvavan.storekit.view.generic;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;

/**
 * The message shown in place of a list that has no content.
 */
public class BaseListNoContentItemView extends TextView {

    public BaseListNoContentItemView(Context context) {
        this(context, null);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = Pixels.convertDipsToPixels(16);
        setPadding(padding, padding, padding, padding);
        setTextColor(ContextCompat.getColor(context, R.color.colorPrimarySubtitle));
    }

    public void updateModel(NoContentDTO model) {
        setText(model.getNoContentErrorText());
    }
}
