/*
 * Backs the buttons of an issue's detail view. It looks up a title, works out subscription status
 * in two chained requests, and runs read, download, buy, cancel and delete through the issue
 * manager. The outcomes of read, download and purchase are tracked by fetching the issue's title
 * and passing it to a TrackListener. A download registers a temporary listener on the shared
 * ZaveDownloadManager, and that listener removes itself when this source's download ends. The
 * managers and title service come from the application singleton at construction and are reused by
 * every call.
 */
package com.ralvavan.storekit.controller.implement;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SKHighlightButtonControllerImpl implements SKHighlightButtonsControllerInterface {

    private Context _context;
    /**
     * This field is protected, like _titleService, so subclasses can reach the issue manager and
     * title service directly.
     */
    protected IssueManagerInterface _issueManager;
    private SubscriptionManagerInterface _subscriptionManager;
    protected TitleServiceInterface _titleService;

    public SKHighlightButtonControllerImpl(Context context) {
        this._context = context;
        // StoreKitApplication.getInstance() must return the running application, with its
        // factories set up, before this controller is built.
        _subscriptionManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getSubscriptionManager();
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();

    }

    @Override
    public void getTitle(String titleID, final TitleListener listener) {
        _titleService.retrieveTitleByBundleID(titleID, 259, new Callback<Title>() {

            @Override
            public void callback(@Nullable Title data, int flags, @NonNull ConnectionError connectionError) {
                // A callback is forwarded when it carries a title. It is also forwarded when it
                // carries no title, provided the 0x10000 flag bit is clear and there is no error.
                // A null title that comes with an error, or with that bit set, is dropped, and a
                // null listener drops everything.
                if ((data != null || ((flags & 0x10000) == 0 && ConnectionError.ConnectionErrorType.NoError == connectionError.getType()))
                        && listener != null) {
                    listener.onTitleGot(data, flags, connectionError);
                }
            }
        });
    }


    @Override
    public void isSubscribed(final String titleId, final SubscriptionListener listener) {
        _subscriptionManager.retrieveUserSubscriptionsByTitleID(titleId, 259, new Callback<List<Product>>() {
            // This flag lives in the callback object, so if the callback runs more than once, a
            // true from an earlier run survives a later empty or failed run.
            boolean _isSubscribed = false;

            @Override
            public void callback(@Nullable List<Product> data, int flags, @NonNull ConnectionError connectionError) {
                if (listener != null) {
                    // Subscribed means a non-empty user list with no error. For example, one
                    // product returned with NoError counts as subscribed.
                    if (data != null && !data.isEmpty() && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
                        _isSubscribed = true;

                    // A callback with the 0x10000 bit set only records its result; it reports
                    // nothing and starts no second request.
                    if ((flags & 0x10000) != 0) return;
                    if (_isSubscribed) {
                        // An existing user subscription is reported as (true, true) without asking
                        // what the title offers.
                        listener.onSubscriptionStatusGot(true, true);
                        return;
                    }

                    // Every unsubscribed callback that gets this far starts its own request for
                    // the subscriptions the title sells.
                    _subscriptionManager.retrieveSubscriptionsByTitleID(titleId, false, 259, new Callback<List<Product>>() {

                        boolean _hasSubscription = false;

                        @Override
                        public void callback(@Nullable List<Product> data, int flags, @NonNull ConnectionError connectionError) {
                            List<Product> subsList = new ArrayList<>();
                            if (data != null) {
                                for (Product subscription : data) {
                                    // Only products that have a SKU and a non-empty price count.
                                    // For example, one priced product and one with an empty price
                                    // give a list of one, which reports true.
                                    if (subscription.getSku() != null && !TextUtils.isEmpty(subscription.getSku().getPrice())) {
                                        subsList.add(subscription);
                                    }
                                }
                            }

                            if (!subsList.isEmpty() && connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
                                _hasSubscription = true;

                            if ((flags & 0x10000) != 0) return;
                            // _isSubscribed is always false on this path, so the result is
                            // (whether any priced offer exists, false).
                            listener.onSubscriptionStatusGot(_hasSubscription, _isSubscribed);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean isAccountLinked() {
        // Read from the KioskKitController singleton's user data each time it is called.
        return KioskKitController.getInstance(_context).getUserData().isLinked();
    }

    @Override
    public void read(IssueKiosk issueKiosk, Activity activity, final SourceKiosk sourceKiosk, Map<String, Object> extras, KioskDialogListener dialogListener, final TrackListener trackListener) {
        // Event 17 is tracked before reading, whatever the read then does.
        trackOnMoreInformationEventWithTitle(issueKiosk, sourceKiosk, 17, trackListener);
        // The dialog listener is set before read, so dialogs raised during the read go to it.
        _issueManager.setReadDialogListener(dialogListener);
        _issueManager.read(activity, issueKiosk, sourceKiosk.getId(), extras);
    }

    @Override
    public void download(final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final DownloadListener listener, final TrackListener trackListener) {
        // Event 13 is tracked when the download is requested, before any result arrives.
        trackOnMoreInformationEventWithTitle(issueKiosk, sourceKiosk, 13, trackListener);
        // The listener is added to a shared download manager and hears every download. It removes
        // itself after the exception, completion or cancel of this source's download.
        final ZaveDownloadManager.ZaveDownloadManagerListener downloadListener = new ZaveDownloadManager.ZaveDownloadManagerListener() {

            @Override
            public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tagMap, boolean isComplete) {
            }

            @Override
            public void onProgressChanged(String zaveId, HashMap<String, Object> tagMap, int totGlobalProgress, int partProgress) {
            }

            @Override
            public void onExceptionOccurred(String zaveId, HashMap<String, Object> tagMap, Exception exception) {
                // Matching is by substring, so any download whose id contains this source's id
                // counts as this one. The listener is told and event 14 is tracked only when a
                // listener exists, but the removal below happens either way.
                if (zaveId.contains(sourceKiosk.getId()) && listener != null) {
                    trackOnMoreInformationEventWithTitle(issueKiosk, sourceKiosk, exception, 14, trackListener);
                    listener.onIssueDownloadFailed(sourceKiosk.getId(), exception);
                }

                if (zaveId.contains(sourceKiosk.getId()))
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
            }

            @Override
            public void onCompleted(String zaveId, HashMap<String, Object> tagMap) {
                // Event 15 is tracked on completion under the same substring match and listener
                // check.
                if (zaveId.contains(sourceKiosk.getId()) && listener != null) {
                    trackOnMoreInformationEventWithTitle(issueKiosk, sourceKiosk, 15, trackListener);
                    listener.onIssueDownloadSuccess(sourceKiosk.getId());
                }

                if (zaveId.contains(sourceKiosk.getId()))
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
            }

            @Override
            public void onCanceled(String zaveId, HashMap<String, Object> tagMap) {
                if (zaveId.contains(sourceKiosk.getId()) && listener != null) {
                    // Event 16 is tracked here when a cancel takes effect, whichever call started
                    // it.
                    trackOnMoreInformationEventWithTitle(issueKiosk, sourceKiosk, 16, trackListener);
                    listener.onIssueDownloadCanceled(sourceKiosk.getId());
                }
                if (zaveId.contains(sourceKiosk.getId()))
                    ZaveDownloadManager.getInstance(_context).removeListener(this);
            }
        };
        // The listener is added before the download request, so events from a download that starts
        // at once still reach it.
        ZaveDownloadManager.getInstance(_context).addListener(downloadListener);

        _issueManager.download(_context, issueKiosk, sourceKiosk.getId(), new KioskKitSourceListener() {

            @Override
            public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                if (!ConnectionError.isSuccess(error)) {
                    // No download started, so no download event will remove the listener.
                    ZaveDownloadManager.getInstance(_context).removeListener(downloadListener);
                    if (listener != null)
                        listener.onIssueDownloadFailed(source != null ? source.getId() : null, null);
                }
            }
        });
    }

    @Override
    public void buy(@NonNull Activity activity, final IssueKiosk issueKiosk, final SourceKiosk sourceKiosk, final PurchaseListener listener, final TrackListener trackListener) {
        _issueManager.buy(activity, issueKiosk, sourceKiosk.getType(), sourceKiosk.getFormatType(), new KioskKitPurchaseListener() {

            @Override
            public void onPurchaseCompleted(String formatType, String issueBundleId) {

                // Caches are dropped on success before the listener hears of it, so title lookups
                // made from that callback fetch fresh data.
                _titleService.invalidateCaches();
                if (listener != null) {
                    // Purchase outcomes are tracked only when a purchase listener is given: 11 on
                    // success and 12 on failure.
                    trackOnMoreInformationEventWithTitle(issueKiosk, sourceKiosk, 11, trackListener);
                    listener.onIssueBoughtSucceed(issueBundleId);
                }

            }

            @Override
            public void onPurchaseFailed(String formatType, ConnectionError connectionError, boolean isRestorePurchase) {
                if (listener != null) {
                    trackOnMoreInformationEventWithTitle(issueKiosk, sourceKiosk, 12, trackListener);
                    listener.onIssueBoughtFailed(connectionError);
                }
            }
        });
    }

    @Override
    public void cancelDownload(final IssueKiosk issueKiosk, final SourceKiosk source, TrackListener trackListener) {
        // Tracked (16) when the cancel takes effect, by onCanceled in download().
        _issueManager.cancelDownload(_context, issueKiosk, source.getId());
    }

    @Override
    public void delete(final IssueKiosk issueKiosk) {
        // Removes the issue's stored zaves; nothing is tracked and no listener is told.
        _issueManager.deleteZaves(issueKiosk);
    }

    protected void trackOnMoreInformationEventWithTitle(Issue issueRef, Source source, int event, TrackListener trackListener) {
        // Passes no exception. Both overloads end in track, and subclasses can override either
        // layer.
        trackOnMoreInformationEvent(issueRef, source, null, event, trackListener);
    }

    protected void trackOnMoreInformationEventWithTitle(Issue issueRef, Source source, Exception exception, int event, TrackListener trackListener) {
        trackOnMoreInformationEvent(issueRef, source, exception, event, trackListener);
    }

    protected void trackOnMoreInformationEvent(final Issue issueRef, final Source source, final Exception e, final int event, final TrackListener listener) {
        track(issueRef, source, e, event, listener);
    }

    /**
     * Tracking needs the title, so it is fetched by the issue's title bundle ID, and the event is
     * dropped when no title comes back. The title may come twice (stored, then from the server):
     * the event is sent once, with the first. The listener must not be null once a title arrives.
     */
    private void track(final Issue issueRef, final Source source, final Exception e, final int event, final TrackListener listener) {
        getTitle(issueRef.getTitleBundleId(), new TitleListener() {

            // Each tracked call gets its own flag, so it sends at most one event.
            boolean _tracked = false;

            @Override
            public void onTitleGot(Title title, int flags, ConnectionError error) {
                if (title != null && !_tracked) {
                    _tracked = true;
                    listener.onTrackEvent(title, issueRef, source, e, event);
                }
            }
        });
    }
}
