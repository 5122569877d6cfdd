// Stand-in for the reader engine (a renderer that is not rebuilt here; see README.md).
package com.ralvavan.dp.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * The reader screen: shows which document (path, type, issue) it was opened on, and where.
 */
public class ReaderActivity extends Activity {

    /**
     * Extra holding the ReaderLocation to open at; without it the reader opens at the start.
     */
    public static final String EXTRA_READER_LOCATION = "readerLocation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ReaderLocation location = (ReaderLocation) intent.getSerializableExtra(EXTRA_READER_LOCATION);
        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        textView.setText("document: " + intent.getStringExtra(ReaderFactory.EXTRA_DOCUMENT_PATH)
                + "\ntype: " + intent.getStringExtra(ReaderFactory.EXTRA_DOCUMENT_TYPE)
                + "\nissue: " + intent.getStringExtra(ReaderFactory.EXTRA_ISSUE_ID)
                + "\nlocation: " + (location == null ? "start" : location.getLocationType() + " " + location.getLocation()));
        setContentView(textView);
    }
}
