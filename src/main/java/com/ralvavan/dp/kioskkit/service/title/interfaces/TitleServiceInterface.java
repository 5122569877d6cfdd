/*
 * Declares title lookups and favourite handling. Titles can be fetched in pages, by search term,
 * by category or by bundle id, and a title's latest issues can be fetched too; all of these report
 * through a Callback. Favourites are read and written synchronously.
 */
package com.ralvavan.dp.kioskkit.service.title.interfaces;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.List;

/**
 * Titles, their latest issues, and the user's favourite titles.
 */
public interface TitleServiceInterface {

    /**
     * Differs from retrieveTitles only in asking for titles with purchases.
     */
    void retrieveTitlesWithPurchases(int flags, int limit, int offset, Callback<List<Title>> callback);

    void retrieveTitles(int flags, int limit, int offset, Callback<List<Title>> callback);

    void retrieveTitlesBySearchTerm(String searchTerm, int flags, Callback<List<Title>> callback);

    void retrieveTitlesInCategory(String categoryId, int flags, Callback<List<Title>> callback);

    void retrieveTitlesInCategory(String categoryId, int flags, int limit, int offset, Callback<List<Title>> callback);

    void retrieveLatestIssuesForTitleID(String titleId, Date date, int flags, Callback<List<Issue>> callback);

    void retrieveIssueAndSourcesForTitleID(String titleId, int flags, Callback<List<Issue>> callback);

    void retrieveTitleByBundleID(String bundleId, int flags, Callback<Title> callback);

    /**
     * The title id is its bundle id, so this fetches several titles by id; includePurchases adds
     * purchase data.
     */
    void retrieveTitlesByBundleIDs(List<String> bundleIds, boolean includePurchases, int limit, int offset, int flags, Callback<List<Title>> callback);

    /**
     * Returns its answer directly, unlike the callback-based lookups.
     */
    boolean isFavorite(String titleID);

    void setFavorite(String titleID, boolean favorite);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    /**
     * Covers both caches, where the two methods above drop one each.
     */
    void invalidateCaches();
}
