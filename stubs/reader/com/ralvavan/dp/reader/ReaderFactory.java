// Stand-in for the reader engine (a renderer that is not rebuilt here; see README.md).
package com.ralvavan.dp.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.reader.engine.IReaderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Determines the type of a document from its file and answers with the intent that opens
 * ReaderActivity on it. The opening activity's extras (such as a readerLocation) go along.
 */
public class ReaderFactory implements IReaderFactory {

    public static final String EXTRA_DOCUMENT_PATH = "ExtraDocumentPath";
    public static final String EXTRA_DOCUMENT_TYPE = "ExtraDocumentType";
    public static final String EXTRA_ANDROID_HASH = "ExtraAndroidHash";
    public static final String EXTRA_ISSUE_ID = "ExtraIssueId";

    private final String _documentPath;
    private final Intent _intent;

    public ReaderFactory(Context context, String documentPath) {
        _documentPath = documentPath;
        _intent = new Intent(context, ReaderActivity.class);
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            _intent.putExtras(((Activity) context).getIntent());
        }
        _intent.putExtra(EXTRA_DOCUMENT_PATH, documentPath);
    }

    @Override
    public void putExtraIntegrityInfo(String androidHash, String issueID) {
        _intent.putExtra(EXTRA_ANDROID_HASH, androidHash);
        _intent.putExtra(EXTRA_ISSUE_ID, issueID);
    }

    @Override
    public void putExtra(String key, boolean value) {
        _intent.putExtra(key, value);
    }

    @Override
    public void start(EventsListener<Intent> listener) {
        try {
            _intent.putExtra(EXTRA_DOCUMENT_TYPE, getDocumentType(new File(_documentPath)));
        } catch (IOException e) {
            listener.onDocTypeDeterminationException(e);
            return;
        }
        listener.onDocTypeDetermined(_intent);
    }

    /**
     * "folder" for an unpacked document, else "pdf" or "zip" from the file's first bytes.
     */
    private static String getDocumentType(File file) throws IOException {
        if (file.isDirectory()) {
            return "folder";
        }
        byte[] head = new byte[4];
        InputStream in = new FileInputStream(file);
        try {
            int read = in.read(head);
            String magic = new String(head, 0, Math.max(read, 0), "ISO-8859-1");
            if (magic.startsWith("%PDF")) {
                return "pdf";
            }
            if (magic.startsWith("PK")) {
                return "zip";
            }
        } finally {
            in.close();
        }
        throw new IOException("unknown document type: " + file.getPath());
    }
}
