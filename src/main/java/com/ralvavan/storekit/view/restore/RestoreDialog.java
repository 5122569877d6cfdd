package com.ralvavan.storekit.view.restore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvavan.kiosk.R;

/**
 * Tells the user that what they tried to buy is already theirs.
 */
public class RestoreDialog extends AlertDialog {

    public RestoreDialog(Context context) {
        super(context, R.style.ThemeLightAlertDialog);
    }

    /**
     * The message for an item already purchased.
     */
    public void displayGenericMessageAlreadyPurchase() {
        setTitle(R.string.restore_already_purchased_title);
        setMessage(getContext().getString(R.string.restore_already_purchased_message));
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
