package com.ralvavan.dp.template.zavereader.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Full-screen view shown while a task runs: a progress wheel in its centre.
 */
public class ProgressionTaskView extends FrameLayout {

    public ProgressionTaskView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
