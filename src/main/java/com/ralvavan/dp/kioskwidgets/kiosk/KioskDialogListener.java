package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.utils.DialogUtils;

/**
 * Shows the yes/no questions and information of the read and download flow.
 */
public interface KioskDialogListener {

    void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener);
}
