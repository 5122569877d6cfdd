package com.ralvavan.dp.kiosksearch.controller.content;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

import java.util.List;

public interface SearchIssueControllerInterface
{
    /**
     * Called once per request, on success and on failure alike.
     */
    interface SearchIssueListener
    {
        /**
         * Issues are retrieved
         *
         * @param issues       the list of {@link SearchIssueItem}
         * @param moreToLoad   indicates if there are more result to load because result size reach the
         *                   limit for this loading of results
         * @param lastOffset   last offset used to retrieve results
         * @param connectionError
         */
        void onSearchItemsRetrieved(List<DisplayableItem> issues, boolean moreToLoad, int lastOffset, ConnectionError connectionError);
    }

    /**
     * Reset issue search offset
     */
    void resetIssueStartOffset();

    /**
     * Check if the full indexation is enabled
     *
     * @return true if full indexation is enbaled
     */
    boolean isFullIndexationEnabled();

    /**
     * Create an issue search request with next issue offset
     *
     * @param context  application context
     * @param query    query
     * @param limit    number of results wanted
     * @param listener issue listener
     */
    void nextSearchIssues(Context context, String query, int limit, SearchIssueListener listener);

    /**
     * Get all issues until passed endOffset is reached
     *
     * @param context   application context
     * @param query     query
     * @param baseLimit limit used for search issues request
     * @param endOffset limit offset where we want to stop search issue request
     * @param listener  issue listener
     */
    void getAllIssues(Context context, String query, int baseLimit, int endOffset, SearchIssueListener listener);

}
