package com.ralvavan.storekit.view.restore;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralvavan.kiosk.R;

/**
 * Tells the user that a purchase they asked for is one they already own, and is restored.
 */
public class RestoreDialog extends AlertDialog {

    public RestoreDialog(Context context) {
        super(context);
    }

    public void displayGenericMessageAlreadyPurchase() {
        setTitle(R.string.restore_already_purchased_title);
        setMessage(getContext().getString(R.string.restore_already_purchased_label));
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
