package com.ralvavan.dp.kiosksearch.controller.recent;

/**
 * Loads and saves the recent queries of a {@link SearchRecentActivityView}.
 */
public interface SearchRecentPresenter {

    /**
     * Shows the recent queries that start with the query.
     */
    void createRecentList(String query);

    /**
     * Shows every recent query.
     */
    void createRecentList();

    void saveRecentQuery(String query);
}
