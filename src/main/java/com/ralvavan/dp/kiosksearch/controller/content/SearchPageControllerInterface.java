package com.ralvavan.dp.kiosksearch.controller.content;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

import java.util.List;

public interface SearchPageControllerInterface
{
    /**
     * Called once per request, and also when the issue lookup fails.
     */
    interface SearchPageListener
    {
        /**
         * Page search are retrieved
         *
         * @param pages       the list of {@link SearchPageItem}
         * @param moreToLoad  indicates if there are more result to load because result size reach the
         *                    limit for this loading of results
         * @param lastOffset   last offset used to retrieve results
         * @param connectionError
         */
        void onSearchPagesRetrieved(List<DisplayableItem> pages, boolean moreToLoad, int lastOffset, ConnectionError connectionError);
    }

    /**
     * Reset page search offset
     */
    void resetPageStartOffset();

    /**
     * Create a page search request with next page offset
     *
     * @param query       search request
     * @param issueId     id of the certain issue
     * @param bestZaveId  id of the best Zave
     * @param bestReaderId id of the best Reader
     * @param limit       number of results wanted
     * @param listener    search page listener
     */
    void nextSearchPages(String query, String issueId, String bestZaveId, String bestReaderId, int limit, SearchPageListener listener);

    /**
     * Get all pages until passed endOffset is reached
     *
     * @param query       query
     * @param baseLimit   limit used for search pages request
     * @param endOffset   limit offset where we want to stop search pages request
     * @param listener    page listener
     */
    void getAllPages(String query, String issueId, String bestZaveId, String bestReaderId, int baseLimit, int endOffset, SearchPageListener listener);

}
