/*
 * Builds and shows AlertDialogs through one private builder that sets the title, the message, an
 * optional theme and an optional icon. showSimpleDialog adds a single OK button.
 * showSimpleQuestionDial adds yes and no buttons, whose answers, and the dialog's cancellation,
 * reach a SimpleQuestionListener with the caller's tag.
 */
package com.ralvavan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs: a message with an OK button, and yes/no questions.
 * A theme or icon of 0 or less means the default / none.
 */
public class DialogUtils {

    /**
     * Answer to a yes/no question; the tag is the one given when the dialog was shown.
     */
    public interface SimpleQuestionListener {
        void dialogResponse(boolean yesNo, Object tag);

        void dialogCancelled(Object tag);
    }

    public static void showSimpleDialog(Activity activity, int theme, String title, String message, DialogInterface.OnClickListener listener) {
        // Icon 0 shows the dialog without an icon.
        showSimpleDialog(activity, theme, 0, title, message, listener);
    }

    public static void showSimpleDialog(Activity activity, int theme, int icon, String title, String message, DialogInterface.OnClickListener listener) {
        builder(activity, theme, icon, title, message).setPositiveButton(android.R.string.ok, listener).show();
    }

    public static void showSimpleQuestionDial(Context context, int theme, int icon, String title, String message, String yes, String no,
                                              final SimpleQuestionListener listener, final Object tag) {
        // One handler serves both buttons: the positive button gives true and the negative one
        // false.
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed, and the answer is then dropped.
                if (listener != null) {
                    listener.dialogResponse(which == DialogInterface.BUTTON_POSITIVE, tag);
                }
            }
        };
        // Closing the dialog without pressing a button, such as with back, reaches dialogCancelled
        // instead of dialogResponse.
        builder(context, theme, icon, title, message).setPositiveButton(yes, answer).setNegativeButton(no, answer)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.dialogCancelled(tag);
                        }
                    }
                }).show();
    }

    private static AlertDialog.Builder builder(Context context, int theme, int icon, String title, String message) {
        // A theme of 0 leaves the dialog theme to the builder's default for the context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme > 0 ? theme : 0).setTitle(title).setMessage(message);
        if (icon > 0) {
            builder.setIcon(icon);
        }
        return builder;
    }
}
