/*
 * Defines what a detail-view highlight-buttons controller must offer: title lookup, subscription
 * check, account-link query, and download, delete, read, cancel-download and buy actions on an
 * issue and its source. Only isAccountLinked answers directly. Lookups and most actions report
 * back asynchronously through the nested listener interfaces. delete reports nothing. Actions that
 * operate on a source also take a TrackListener, so each step can emit a tracking event identified
 * by an int code.
 */
package com.ralvavan.storekit.controller.interfaces.detailview;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;

import java.util.Map;

public interface SKHighlightButtonsControllerInterface {


    /*****************************
     * Core Methods
     ******************************/
    public void getTitle(String titleId, final TitleListener listener);

    /**
     * The answer arrives through SubscriptionListener as two independent booleans rather than one
     * combined status.
     */
    public void isSubscribed(String titleId, final SubscriptionListener listener);

    public boolean isAccountLinked();

    /**
     * Download outcomes are reported per issue id through DownloadListener as success, failure or
     * cancellation, and tracking events go separately to trackListener.
     */
    public void download(IssueKiosk issueKiosk, SourceKiosk sourceKiosk, final DownloadListener listener, final TrackListener trackListener);

    public void delete(IssueKiosk issueKiosk);

    /**
     * Requires a host Activity to open the reader. readerParams is passed along as a string-keyed
     * map, and dialog outcomes go to kioskDialogListener.
     */
    public void read(final IssueKiosk issueKiosk, Activity activity, SourceKiosk source, Map<String, Object> readerParams, final KioskDialogListener kioskDialogListener, final TrackListener trackListener);

    public void cancelDownload(IssueKiosk issue, SourceKiosk source, final TrackListener listener);

    /**
     * activity is annotated non-null; the purchase result goes to purchaseListener and tracking
     * events to trackListener.
     */
    public void buy(@NonNull final Activity activity, final IssueKiosk issue, final SourceKiosk source, final PurchaseListener purchaseListener, final TrackListener trackListener);


    /*****************************
     * Listeners
     ******************************/

    public interface TitleListener {
        void onTitleGot(Title title, int flags, ConnectionError error);
    }

    public interface SubscriptionListener {
        void onSubscriptionStatusGot(boolean hasSubscription, boolean isSubscribed);
    }

    public interface DownloadListener {
        void onIssueDownloadSuccess(String idIssue);

        /**
         * The failure carries the exception that stopped the download.
         */
        void onIssueDownloadFailed(String idIssue, Exception e);

        void onIssueDownloadCanceled(String idIssue);
    }


    public interface TrackListener {
        /**
         * Each exception, title, issue or source argument may be absent depending on
         * event; check the event before using them.
         */
        void onTrackEvent(Title title, Issue issue, Source source, Exception exception, int event);
    }

    public interface PurchaseListener {
        /**
         * A successful purchase always names the bought issue id.
         */
        void onIssueBoughtSucceed(@NonNull String issueId);

        /**
         * The error may be null even when the purchase failed.
         */
        void onIssueBoughtFailed(@Nullable ConnectionError error);
    }

}
