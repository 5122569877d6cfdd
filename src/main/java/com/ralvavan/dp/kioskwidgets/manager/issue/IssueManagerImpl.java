/*
 * Turns issues from the issue service into IssueKiosk objects bound to their download state, and
 * carries out the user's actions on them. Every issue that comes back is wrapped and bound through
 * IssueKioskUtils before the caller's callback sees it. A download first asks the service for the
 * source, then registers a DownloadObserver with ZaveDownloadManager and starts the file download.
 * That observer rebinds the issue and notifies its observers on each event until the download
 * ends. Reading launches the reader only when the file is on disk, and a completed purchase marks
 * the issue acquired.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of IssueManagerInterface on the issue service and the ZaveDownloadManager.
 */
public class IssueManagerImpl implements IssueManagerInterface {

    /**
     * Whether downloads of the older folder layout (KioskConstants.buildLegacyIssueFilePath) count.
     */
    public static boolean CHECK_LEGACY_FOLDER = false;

    /**
     * The reader launch screen, which prepares the document and opens the reader.
     */
    public static final String ZAVE_READER_ACTIVITY = "com.ralvavan.dp.template.zavereader.activities.ZaveReaderActivity";
    /**
     * These keys name the intent extras handed to the reader, and the issue and source keys also
     * label each download in its tag map.
     */
    public static final String EXTRA_ISSUE_ID = "issueId";
    public static final String EXTRA_SOURCE_ID = "sourceId";
    public static final String EXTRA_ZAVE_PATH = "zavePath";

    private Context _context;
    /**
     * All retrievals, source requests and purchases go through this service, built on the
     * application context.
     */
    private IssueServiceInterface _issueService;
    /**
     * Stays null until setReadDialogListener is called; read then returns without any dialog when
     * the file is missing.
     */
    private KioskDialogListener _readDialogListener;

    public IssueManagerImpl(Context context) {
        // The application context is kept rather than the caller's, so this manager and its
        // download observers do not hold on to an activity.
        _context = context.getApplicationContext();
        _issueService = new IssueServiceImpl(_context);
    }

    /**
     * Wraps a fresh IssueKiosk around the issue and reads its download state into it; no one is
     * notified, since a new object has no observers yet.
     */
    private IssueKiosk bind(Issue issue) {
        IssueKiosk issueKiosk = new IssueKiosk(issue);
        IssueKioskUtils.bindIssue(_context, issueKiosk);
        return issueKiosk;
    }

    /**
     * Rereads the download state into an existing IssueKiosk and then tells its observers, so
     * views showing it can refresh.
     */
    private void rebind(IssueKiosk issueKiosk) {
        IssueKioskUtils.bindIssue(_context, issueKiosk);
        issueKiosk.notifyObservers();
    }

    /**
     * Adapts a list callback: a null result stays null rather than becoming an empty list, and
     * flags and error pass through unchanged.
     */
    private Callback<List<Issue>> bindList(final Callback<List<IssueKiosk>> callback) {
        return new Callback<List<Issue>>() {
            @Override
            public void callback(List<Issue> result, int flags, ConnectionError error) {
                List<IssueKiosk> issues = null;
                if (result != null) {
                    issues = new ArrayList<IssueKiosk>();
                    for (Issue issue : result) {
                        issues.add(bind(issue));
                    }
                }
                callback.callback(issues, flags, error);
            }
        };
    }

    @Override
    public void retrieveIssueKiosk(String issueId, int flags, final Callback<IssueKiosk> callback) {
        _issueService.retrieveIssue(issueId, flags, new Callback<Issue>() {
            @Override
            public void callback(Issue result, int flags, ConnectionError error) {
                // A null issue is passed on as null together with the error instead of being
                // bound.
                callback.callback(result == null ? null : bind(result), flags, error);
            }
        });
    }

    @Override
    public void retrieveIssueKioskListForCategory(String categoryId, int flags, Callback<List<IssueKiosk>> callback) {
        // Uses -1 for limit and offset, asking for all issues, and leaves the fields map null.
        retrieveIssueKioskListForCategory(categoryId, flags, -1, -1, null, callback);
    }

    @Override
    public void retrieveIssueKioskListForCategory(String categoryId, int flags, int limit, int offset, Map<String, Object> issueFieldsMap, Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesForCategory(categoryId, flags, limit, offset, issueFieldsMap, bindList(callback));
    }

    @Override
    public void retrieveIssueKioskListForCategory(int flags, IssueCategoryQuery query, Callback<List<IssueKiosk>> callback) {
        _issueService.retrieveIssuesForCategory(flags, query, bindList(callback));
    }

    @Override
    public void setReadDialogListener(KioskDialogListener readDialogListener) {
        _readDialogListener = readDialogListener;
    }

    @Override
    public void read(Activity activity, IssueKiosk issueKiosk, String sourceId, Map<String, Object> readerExtras) {
        // CHECK_LEGACY_FOLDER is passed along so the lookup can take the older folder layout into
        // account.
        String zavePath = IssueKioskUtils.getZavePath(activity, issueKiosk, sourceId, CHECK_LEGACY_FOLDER);
        // Without the file nothing is launched; the error dialog appears only if a dialog listener
        // was set, with the issue's name filled into the message.
        if (!new File(zavePath).exists()) {
            if (_readDialogListener != null) {
                _readDialogListener.showInfoDialog(0, activity.getString(R.string.afdpreaderengine_dialog_title_error),
                        String.format(activity.getString(R.string.afdpreader_fatal_error_cant_find_reader), issueKiosk.getName()), null);
            }
            return;
        }
        // The reader is named by a class string, resolved within the calling activity's package at
        // run time.
        Intent intent = new Intent().setClassName(activity, ZAVE_READER_ACTIVITY);
        intent.putExtra(EXTRA_ISSUE_ID, issueKiosk.getId());
        intent.putExtra(EXTRA_SOURCE_ID, sourceId);
        intent.putExtra(EXTRA_ZAVE_PATH, zavePath);
        if (readerExtras != null) {
            for (Map.Entry<String, Object> extra : readerExtras.entrySet()) {
                // Only Serializable values are copied into the intent; any other value is skipped
                // without notice.
                if (extra.getValue() instanceof Serializable) {
                    intent.putExtra(extra.getKey(), (Serializable) extra.getValue());
                }
            }
        }
        activity.startActivity(intent);
    }

    @Override
    public void download(Context context, final IssueKiosk issueKiosk, final String sourceId, final KioskKitSourceListener sourceListener) {
        // The download id is worked out before the asynchronous call, so the observer and the
        // download both use the same id for this issue and source.
        final String zaveId = IssueKioskUtils.getZaveId(issueKiosk, sourceId);
        _issueService.requestSourceForIssue(issueKiosk, sourceId, new KioskKitSourceListener() {
            @Override
            public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                // The download starts only when a source came back and the error counts as
                // success; otherwise only the listener below is told.
                if (source != null && ConnectionError.isSuccess(error)) {
                    // The observer is registered before the download starts, so it is already in
                    // place for the first event of this download.
                    ZaveDownloadManager.getInstance(_context).addListener(new DownloadObserver(issueKiosk, zaveId));
                    HashMap<String, Object> tagMap = new HashMap<String, Object>();
                    // The tag map carries the issue and source ids with the download, under the
                    // same keys as the reader extras.
                    tagMap.put(EXTRA_ISSUE_ID, issueKiosk.getId());
                    tagMap.put(EXTRA_SOURCE_ID, sourceId);
                    ZaveDownloadManager.getInstance(_context).download(zaveId, source.getUrl(), tagMap);
                    // Rebinding at once lets observers see that the download has begun, before any
                    // progress event arrives.
                    rebind(issueKiosk);
                }
                // The caller's listener hears the outcome in every case, and on success only after
                // the download has been started.
                if (sourceListener != null) {
                    sourceListener.onSourceRetrieved(issue, source, error);
                }
            }
        });
    }

    @Override
    public void cancelDownload(Context context, IssueKiosk issueKiosk, String sourceId) {
        // Cancels by the same id that download uses for this issue and source.
        ZaveDownloadManager.getInstance(_context).cancel(IssueKioskUtils.getZaveId(issueKiosk, sourceId));
    }

    @Override
    public void deleteZaves(IssueKiosk issueKiosk) {
        // Each source's download is cancelled before its folder is deleted.
        for (String sourceId : issueKiosk.getSourcesKiosk().keySet()) {
            ZaveDownloadManager.getInstance(_context).cancel(IssueKioskUtils.getZaveId(issueKiosk, sourceId));
            FileUtils.deleteDirectory(IssueKioskUtils.getZavePath(_context, issueKiosk, sourceId, CHECK_LEGACY_FOLDER));
        }
        // One rebind after all deletions refreshes every source's state and notifies observers
        // once.
        rebind(issueKiosk);
    }

    @Override
    public void buy(Activity activity, final IssueKiosk issueKiosk, SourceInfo.SourceType sourceType, SourceInfo.SourceFormatType formatType, final KioskKitPurchaseListener purchaseListener) {
        // The purchase listener is wrapped so this manager can update the issue before the
        // caller's listener hears of it.
        _issueService.buyIssue(activity, issueKiosk, null, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String requestId, String productId) {
                // The answers kept so far say that the issue is not acquired.
                _issueService.invalidateRequestCache();
                // Set here so the issue shows as acquired at once; observers are told before the
                // caller's listener runs.
                issueKiosk.setAcquired(true);
                issueKiosk.notifyObservers();
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseCompleted(requestId, productId);
                }
            }

            @Override
            public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) {
                // A failure changes nothing on the issue and is only passed on, with the flag
                // saying whether a message was already shown.
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFailed(requestId, error, errorMessageAlreadyShown);
                }
            }
        });
    }

    /**
     * Binds the issue again at each step of the download of one of its sources, and tells its
     * observers; stops at the end of that download.
     */
    private class DownloadObserver implements ZaveDownloadManager.ZaveDownloadManagerListener {

        /**
         * Each observer follows one download, named by its zave id, and refreshes the one
         * IssueKiosk it belongs to.
         */
        private final IssueKiosk _issueKiosk;
        private final String _zaveId;

        DownloadObserver(IssueKiosk issueKiosk, String zaveId) {
            _issueKiosk = issueKiosk;
            _zaveId = zaveId;
        }

        private void update(String zaveId, boolean finished) {
            // Events whose id differs from this download's are ignored.
            if (_zaveId.equals(zaveId)) {
                if (finished) {
                    // Exception, completion and cancel end the download, so the observer
                    // unregisters itself then, yet still rebinds once more so the final state is
                    // shown.
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
                }
                rebind(_issueKiosk);
            }
        }

        @Override
        public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tagMap, boolean isComplete) {
            update(zaveId, false);
        }

        @Override
        public void onProgressChanged(String zaveId, HashMap<String, Object> tagMap, int totGlobalProgress, int partProgress) {
            update(zaveId, false);
        }

        @Override
        public void onExceptionOccurred(String zaveId, HashMap<String, Object> tagMap, Exception exception) {
            update(zaveId, true);
        }

        @Override
        public void onCompleted(String zaveId, HashMap<String, Object> tagMap) {
            update(zaveId, true);
        }

        @Override
        public void onCanceled(String zaveId, HashMap<String, Object> tagMap) {
            update(zaveId, true);
        }
    }
}
