package com.ralvavan.storekit.util.issueAction;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs acquire, download and read for one issue, in that order, each gated by _flags. When a
 * needed step's flag is missing, the chain ends with onComplete. After cancel(), start and every
 * step return early, so an instance cannot be restarted.
 */
public class IssueActionHandlerImpl<L extends IssueActionHandler.ActionListener> implements IssueActionHandler {

    /**
     * The activity used to read the {@link Issue}
     */
    private Activity _activity;
    /**
     * The app context, used with the {@link ZaveDownloadManager}.
     */
    protected Context _appContext;
    /**
     * When isCanceled == true, no other callback will be called.
     */
    private boolean _isCanceled = false;
    /**
     * The generic listener called at the end and for some steps when the previous step is finished.
     */
    protected L _listener;
    /**
     * The flags requested for this instance.
     */
    protected int _flags;
    /**
     * The class manager to call services.
     */
    private IssueManagerInterface _issueManager;
    /**
     * The class manager to call services.
     */
    private TitleServiceInterface _titleService;
    /**
     * The reader extras Map, for reader that does not have itself a complete Activity
     */
    private Map<String, Object> _readerExtras;

    /**
     * The services come from the application singleton, so StoreKitApplication must be initialized
     * before this constructor runs.
     */
    public IssueActionHandlerImpl(L listener) {
        this._listener = listener;

        this._issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();

        this._titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void start(@NonNull Activity activity, @NonNull String issueKey, Map<String, Object> readerExtras, final int flags, KioskDialogListener readDialogListener) {
        // A canceled handler never starts again; this check also reports onCancel.
        if (checkIsCanceled()) {
            return;
        }

        this._activity = activity;
        this._appContext = _activity.getApplicationContext();
        this._readerExtras = readerExtras;
        this._flags = flags;
        _issueManager.setReadDialogListener(readDialogListener);

        // This callback can fire several times. Only the call without the pending output flag
        // moves on, and it uses the last non-null issue seen, because that final call may bring a
        // null result.
        _issueManager.retrieveIssueKiosk(issueKey, 259, new Callback<IssueKiosk>() {
            /**
             * Last non-null issue received by this callback.
             * */
            IssueKiosk issueTmp;

            @Override
            public void callback(@Nullable IssueKiosk result, int outputFlags, @NonNull ConnectionError connectionError) {
                if (checkIsCanceled()) {
                    return;
                }
                if (result != null) {
                    issueTmp = result;
                }
                // The callback is only handled once this output flag is no longer set
                boolean isPending = (outputFlags & 0x10000) != 0;
                if (!isPending) {
                    if (issueTmp != null) {
                        // The CONTENT source is chosen once here and reused for the buy, download
                        // and read steps.
                        SourceKiosk source = IssueKioskUtils.getBestSource(_appContext, issueTmp, SourceInfo.SourceType.CONTENT);
                        actionBuy(issueTmp, source, _listener);
                    } else {
                        _listener.onError(connectionError);
                    }
                }
            }
        });
    }

    /**
     * Call {@link IssueManagerInterface#buy} if {@link IssueKiosk#isAcquired()} is false and has {@link IssueActionHandler#FLAG_ACQUIRE} else call {@link #actionDownload(IssueKiosk, SourceKiosk, ActionListener)}.
     *
     * @param issueKiosk The issue to buy, if not already did.
     * @param sourceKiosk The issue's source to download after acquisition.
     * @param listener The listener to notify the buy status callbacks.
     */
    protected void actionBuy(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final L listener) {
        if (checkIsCanceled()) {
            return;
        }
        // An issue that is already acquired skips the purchase and onAcquiring, even when
        // FLAG_ACQUIRE is absent.
        if (issueKiosk.isAcquired()) {
            actionDownload(issueKiosk, sourceKiosk, listener);
        } else {
            if (hasFlag(FLAG_ACQUIRE)) {
                if (listener != null) {
                    listener.onAcquiring(_flags);
                }

                // Restricted issues are never bought; the chain ends here and download and read do
                // not run.
                if (issueKiosk.isRestrictedAccess()) {
                    if (listener != null) {
                        listener.onRestrictedAccess();
                        listener.onComplete(_flags);
                    }
                } else {
                    _issueManager
                            .buy(_activity, issueKiosk, sourceKiosk.getType(), sourceKiosk.getFormatType(), new KioskKitPurchaseListener() {
                                @Override
                                public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) {
                                    if (listener != null) {
                                        listener.onError(error);
                                    }
                                }

                                @Override
                                public void onPurchaseCompleted(String requestId, String productId) {
                                    // Caches are invalidated before downloading so title data
                                    // reflects the new purchase.
                                    _titleService.invalidateCaches();
                                    actionDownload(issueKiosk, sourceKiosk, listener);
                                }
                            });
                }
            } else if (listener != null) {
                // Without FLAG_ACQUIRE, an unacquired issue ends the chain here.
                listener.onComplete(_flags);
            }
        }
    }

    /**
     * Call {@link IssueManagerInterface#download} if sourceKiosk is not readable and has {@link IssueActionHandler#FLAG_DOWNLOAD}.
     * Then call {@link #actionRead(IssueKiosk, SourceKiosk, ActionListener)}.
     *
     * @param issueKiosk The issue for which we want to download the source.
     * @param sourceKiosk The source to download.
     * @param listener The listener to notify the download status callbacks.
     */
    protected void actionDownload(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final L listener) {
        if (checkIsCanceled()) {
            return;
        }
        // The listener is registered just before a download is requested, and removed at that
        // download's end or failure. The manager reports every download to it, so
        // zaveId.contains(sourceId) picks out this source's events.
        final ZaveDownloadManager.ZaveDownloadManagerListener downloadListener = new ZaveDownloadManager.ZaveDownloadManagerListener() {
            boolean isReadLaunched = false;

            @Override
            public void onProgressChanged(String zaveId, HashMap<String, Object> map, int totGlobalProgress, int partProgress) {
                // Nothing
            }

            @Override
            public void onFirstPartCompleted(String zaveId, HashMap<String, Object> map, boolean hasMultiplePart) {
                String sourceId = sourceKiosk.getId();
                // Reading may start once the first part arrives and the source is readable.
                // isReadLaunched stops onCompleted from opening the reader a second time.
                if (zaveId.contains(sourceId) && sourceKiosk.isReadable()) {
                    if (listener != null && !isReadLaunched) {
                        isReadLaunched = true;
                        actionRead(issueKiosk, sourceKiosk, listener);
                    }
                }
            }

            @Override
            public void onCompleted(String zaveId, HashMap<String, Object> map) {
                String sourceId = sourceKiosk.getId();
                if (zaveId.contains(sourceId)) {
                    if (listener != null && !isReadLaunched) {
                        isReadLaunched = true;
                        actionRead(issueKiosk, sourceKiosk, listener);
                    }
                    ZaveDownloadManager.getInstance(_appContext).removeListener(this);
                }
            }

            @Override
            public void onCanceled(String zaveId, HashMap<String, Object> map) {
                if (zaveId.contains(sourceKiosk.getId())) {
                    ZaveDownloadManager.getInstance(_appContext).removeListener(this);
                }
            }

            @Override
            public void onExceptionOccurred(String zaveId, HashMap<String, Object> map, Exception e) {
                String sourceId = sourceKiosk.getId();
                if (zaveId.contains(sourceId)) {
                    if (listener != null) {
                        listener.onError(null);
                    }
                    ZaveDownloadManager.getInstance(_appContext).removeListener(this);
                }
            }
        };

        // A source that is already readable goes straight to reading, with no download, even when
        // FLAG_DOWNLOAD is absent.
        if (sourceKiosk.isReadable()) {
            actionRead(issueKiosk, sourceKiosk, listener);
        } else if (hasFlag(FLAG_DOWNLOAD)) {
            if (listener != null) {
                listener.onDownloading(_flags);
            }
            // This callback only reports failures; reading is started from the download manager
            // listener above.
            ZaveDownloadManager.getInstance(_appContext).addListener(downloadListener);
            _issueManager.download(_appContext, issueKiosk, sourceKiosk.getId(), new KioskKitSourceListener() {
                @Override
                public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                    if (!ConnectionError.isSuccess(error)) {
                        ZaveDownloadManager.getInstance(_appContext).removeListener(downloadListener);
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                }
            });
        } else if (listener != null) {
            listener.onComplete(_flags);
        }
    }

    /**
     * Call {@link IssueManagerInterface#read} if has {@link IssueActionHandler#FLAG_READ} and then notify listener.
     *
     * @param issueKiosk The issue that we want to read.
     * @param sourceKiosk The source that we want to read.
     * @param listener The listener to notify the read status callbacks.
     */
    protected void actionRead(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final L listener) {
        if (checkIsCanceled()) {
            return;
        }
        if (hasFlag(FLAG_READ)) {
            if (listener != null) {
                listener.onReading(_flags);
            }

            // onComplete is sent as soon as read() returns, not when reading ends.
            _issueManager.read(_activity, issueKiosk, sourceKiosk.getId(), _readerExtras);
            if (listener != null) {
                listener.onComplete(_flags);
            }
        } else if (listener != null) {
            listener.onComplete(_flags);
        }
    }

    /**
     * @param flag One of the FLAG_*
     * @return true if the flag is present in _flags.
     */
    protected boolean hasFlag(int flag) {
        // Every bit of flag must be set. Example: _flags 5 (ACQUIRE|READ) gives true for
        // FLAG_READ (5 & 4 == 4) and false for FLAG_DOWNLOAD (5 & 2 == 0).
        return (_flags & flag) == flag;
    }

    /**
     * Check {@link #isCanceled()} flag status.
     * If we dont want to stop strategy, we should check {@link #isCanceled()}
     *
     * @return The {@link #isCanceled()} boolean to know if the strategy is canceled.
     */
    protected boolean checkIsCanceled() {
        // Each check made after cancel() reports onCancel, so the listener can receive it more
        // than once.
        if (isCanceled() && _listener != null) {
            _listener.onCancel();
        }
        return isCanceled();
    }

    public boolean isCanceled() {
        return _isCanceled;
    }

    /**
     * Call to stop complete strategy. Listener onCancel will be called.
     */
    @Override
    public void cancel() {
        // Only sets the flag: a purchase or download already under way keeps running, and the next
        // step check reports the cancel.
        this._isCanceled = true;
    }
}
