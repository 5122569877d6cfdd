package com.ralvavan.dp.kioskwidgets.manager.issue.interfaces;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

/**
 * Issues as IssueKiosks, bound to their download state, and what a user does with them: buy,
 * download, cancel, delete, read. A limit and offset of -1 ask for all.
 */
public interface IssueManagerInterface {

    void retrieveIssueKiosk(String issueId, int flags, Callback<IssueKiosk> callback);

    void retrieveIssueKioskListForCategory(String categoryId, int flags, Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListForCategory(String categoryId, int flags, int limit, int offset, Map<String, Object> issueFieldsMap, Callback<List<IssueKiosk>> callback);

    void retrieveIssueKioskListForCategory(int flags, IssueCategoryQuery query, Callback<List<IssueKiosk>> callback);

    /**
     * Asked by read when the source cannot be opened.
     */
    void setReadDialogListener(KioskDialogListener readDialogListener);

    /**
     * Opens the reader on the downloaded source; readerExtras (such as a readerLocation) go along.
     */
    void read(Activity activity, IssueKiosk issueKiosk, String sourceId, Map<String, Object> readerExtras);

    /**
     * Asks the server for the source, tells the listener, then downloads its file. The issue's
     * observers follow the download.
     */
    void download(Context context, IssueKiosk issueKiosk, String sourceId, KioskKitSourceListener sourceListener);

    void cancelDownload(Context context, IssueKiosk issueKiosk, String sourceId);

    /**
     * Deletes the downloaded files of all the issue's sources.
     */
    void deleteZaves(IssueKiosk issueKiosk);

    /**
     * A priced issue goes to the app store, a free one is acquired from the server.
     */
    void buy(Activity activity, IssueKiosk issueKiosk, SourceInfo.SourceType sourceType, SourceInfo.SourceFormatType formatType, KioskKitPurchaseListener purchaseListener);
}
