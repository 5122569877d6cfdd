package com.ralvavan.dp.template.zavereader;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.template.zavereader.widget.ProgressionTaskView;
import com.ralvavan.storekit.StoreKitApplication;

/**
 * Prepares the document that the issue manager's read names in the activity's intent (issue id,
 * source id, document path): it looks up the source's integrity hash in the local store, then
 * reports the document to the AVEDataListener, only while its broadcasts are registered. An intent
 * that names no document closes the screen.
 */
public class ZaveReaderController {

    /**
     * Told the document to open, or that the screen has nothing left to show.
     */
    public interface AVEDataListener {
        void onCompletedAVEData(String path, String issueID, String androidHash);

        void onActivityFinish();
    }

    /**
     * Input flag of the managers that asks the local store only.
     */
    private static final int FLAG_LOCAL_STORE = 0x1;
    private static final int FLAG_PENDING = 0x10000;

    private AVEDataListener _listener;
    private final boolean _checkIntegrity;
    private final String _issueId;
    private final String _sourceId;
    private final String _documentPath;

    private boolean _started;
    private boolean _registered;
    private boolean _prepared;
    private String _androidHash;

    /**
     * @param checkIntegrity true to hand the reader the source's integrity hash, false for none
     */
    public <A extends Activity & AVEDataListener> ZaveReaderController(ProgressionTaskView progressionTaskView, A activity, boolean checkIntegrity) {
        _listener = activity;
        _checkIntegrity = checkIntegrity;
        Intent intent = activity.getIntent();
        _issueId = intent.getStringExtra(IssueManagerImpl.EXTRA_ISSUE_ID);
        _sourceId = intent.getStringExtra(IssueManagerImpl.EXTRA_SOURCE_ID);
        _documentPath = intent.getStringExtra(IssueManagerImpl.EXTRA_ZAVE_PATH);
    }

    /**
     * Starts preparing the document, at the first call, and lets its result through.
     */
    public void registerBroadcasts() {
        _registered = true;
        if (!_started) {
            _started = true;
            prepare();
        }
        deliver();
    }

    /**
     * Holds the result back until the next registerBroadcasts.
     */
    public void unregisterBroadcasts() {
        _registered = false;
    }

    /**
     * Drops the listener: nothing is reported any more.
     */
    public void unbindAllResources() {
        _registered = false;
        _listener = null;
    }

    private void prepare() {
        if (!_checkIntegrity) {
            _prepared = true;
            return;
        }
        StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager().retrieveIssueKiosk(_issueId, FLAG_LOCAL_STORE, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk issue, int flags, @NonNull ConnectionError connectionError) {
                SourceKiosk source = issue == null ? null : issue.getSourceKiosk(_sourceId);
                if (source != null) {
                    _androidHash = source.getHash();
                }
                if ((flags & FLAG_PENDING) == 0) {
                    _prepared = true;
                    deliver();
                }
            }
        });
    }

    private void deliver() {
        if (_prepared && _registered && _listener != null) {
            AVEDataListener listener = _listener;
            _listener = null;
            if (_documentPath == null) {
                listener.onActivityFinish();
            } else {
                listener.onCompletedAVEData(_documentPath, _issueId, _androidHash);
            }
        }
    }
}
