/*
 * Fetches recent search queries from the search service, which comes from the application
 * singleton's service factory, and hands at most the first ten to the view. It also records a new
 * query with the current time. Results arrive through a listener callback rather than as a return
 * value, so the view is updated from that callback and only when it is non-null.
 */
package com.ralvavan.dp.kiosksearch.controller.recent;

import com.ralvavan.dp.kioskkit.service.search.SearchRecentItem;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.List;

/**
 * {@link SearchRecentPresenter} {@link SearchRecentActivityView} implementation.
 */

public class SearchRecentPresenterImpl implements SearchRecentPresenter {

    /**
     * Upper bound on entries passed to the view, applied with subList. For example, 25 items show
     * positions 0 to 9, and 4 items show all four.
     */
    private static final int MAX_ITEM = 10;

    private SearchServiceInterface _searchService;
    private SearchRecentActivityView _view;

    public SearchRecentPresenterImpl(SearchRecentActivityView view) {
        _view = view;

        _searchService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getSearchService();
    }

    @Override
    public void createRecentList(String query) {
        _searchService.getRecentQueries(query, new SearchServiceInterface.OnRecentSearchListener() {
            @Override
            public void onItemRetrieved(List<SearchRecentItem> items) {
                if (_view != null){
                    // subList returns a view of the service's list, not a copy, so the view
                    // receives a window onto that list.
                    _view.showRecentList(items.subList(0, Math.min(items.size(), MAX_ITEM)));
                }
            }
        });
    }

    @Override
    public void createRecentList() {
        createRecentList("");
    }

    @Override
    public void saveRecentQuery(String query) {
        // Stores the query with the epoch-millisecond time at which it was saved.
        _searchService.saveRecentQuery(new SearchRecentItem(query, System.currentTimeMillis()));
    }
}
