package com.ralvavan.dp.kioskkit.service.search;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;

import java.util.List;

/**
 * Searches in the catalogue and inside issues, and keeps the recent queries.
 */
public interface SearchServiceInterface {

    /**
     * Receives recent queries, newest first.
     */
    interface OnRecentSearchListener {
        void onItemRetrieved(List<SearchRecentItem> items);
    }

    void searchIssues(int inputFlags, SearchIssueQuery query, Callback<SearchIssuesResponse> callback);

    void searchPages(int inputFlags, SearchPageQuery query, Callback<SearchPagesResponse> callback);

    void retrieveSearchableFields(int inputFlags, Callback<List<String>> callback);

    void getRecentQueries(OnRecentSearchListener listener);

    /**
     * The recent queries that start with query.
     */
    void getRecentQueries(String query, OnRecentSearchListener listener);

    void saveRecentQuery(SearchRecentItem query);

    void clearRecentCachedQueries();
}
