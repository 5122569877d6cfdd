package com.ralvavan.storekit.view.generic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;

/**
 * The row shown in place of a list's items when it has none: the DTO's own text, else "nothing
 * to show" after a successful load, or "loading failed" after an error.
 */
public class BaseListNoContentItemView extends TextView implements StoreKitGenericItemInterface<NoContentDTO> {

    public BaseListNoContentItemView(Context context) {
        this(context, null);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void updateModel(NoContentDTO model) {
        if (!TextUtils.isEmpty(model.getNoContentErrorText())) {
            setText(model.getNoContentErrorText());
        } else {
            setText(ConnectionError.isSuccess(model.getError()) ? R.string.sk_no_content : R.string.offline_loading_failed);
        }
    }
}
