/*
 * Declares the issue operations: saving, buying, requesting a source, and many retrieve calls. The
 * retrieve calls take an id, title, category, library, purchases, search term or latest date. It
 * also covers the remote reading history. Retrieve results come through a Callback, while buying
 * and sources use their own listeners.
 */
package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.content.Context;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Issues: save, buy, sources, the retrieve calls and the remote reading history.
 */
public interface IssueServiceInterface {

    /**
     * keepOldReadValues chooses whether read state already stored for the issue survives the save.
     */
    void saveIssue(Issue issue, boolean keepOldReadValues);

    /**
     * Needs a Context and reports through a KioskKitPurchaseListener rather than a Callback.
     */
    void buyIssue(Context context, Issue issue, Map<String, Object> issueFields, KioskKitPurchaseListener purchaseListener);

    /**
     * sourceId picks one source of the issue; the answer arrives through a KioskKitSourceListener.
     */
    void requestSourceForIssue(Issue issue, String sourceId, KioskKitSourceListener sourceListener);

    void retrieveIssue(String issueId, int inputFlags, Callback<Issue> callback);

    void retrieveIssues(List<String> issueIds, int inputFlags, Callback<List<Issue>> callback);

    void retrieveIssuesForTitle(String titleId, int inputFlags, Callback<List<Issue>> callback);

    /**
     * Paged overload: limit 10 with offset 20 asks for the third page of ten.
     */
    void retrieveIssuesForTitle(String titleId, int inputFlags, int limit, int offset, Callback<List<Issue>> callback);

    void retrieveIssuesForCategory(String categoryId, int inputFlags, int limit, int offset, Map<String, Object> issueFieldsMap, Callback<List<Issue>> callback);

    /**
     * Takes an IssueCategoryQuery object in place of the separate id, paging and field parameters
     * of the overload above.
     */
    void retrieveIssuesForCategory(int inputFlags, IssueCategoryQuery query, Callback<List<Issue>> callback);

    void retrieveIssuesFromUserLibrary(int inputFlags, int limit, int offset, Map<String, Object> issueFieldsMap, Callback<List<Issue>> callback);

    void retrieveIssuesPurchased(int inputFlags, Map<String, Object> issueFieldsMap, Callback<List<Issue>> cb);

    /**
     * Adds paging, a PurchasedIssueFilter and a PurchasedIssueOrder to the shorter
     * purchased-issues overload.
     */
    void retrieveIssuesPurchased(int inputFlags, int limit, int offset, Map<String, Object> issueFieldsMap, PurchasedIssueFilter filter, PurchasedIssueOrder order, Callback<List<Issue>> callback);

    void retrieveIssuesWithSearchTerm(String searchTerm, int inputFlags, Map<String, Object> issueFieldsMap, Callback<List<Issue>> callback);

    /**
     * Takes several title ids at once; groupByTitle and numberOfIssuesByTitle shape the result per
     * title.
     */
    void retrieveLatestIssuesForTitleIDs(List<String> titleIDs, int limit, int offset, Date beforeDate, boolean groupByTitle, int numberOfIssuesByTitle, int inputFlags, Callback<List<Issue>> callback);

    /**
     * Each ReadingHistoryEntry's issue id is the key of a server-side user data record.
     */
    void retrieveReadingHistory(int inputFlags, int limit, int offset, Callback<List<ReadingHistoryEntry>> callback);

    /**
     * Returns void and takes no callback, so the caller is not told when deletion ends.
     */
    void deleteReadingHistoryEntries(List<String> ids);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    /**
     * A third invalidation, for the remote reading history alone.
     */
    void invalidateReadingHistoryCache();
}
