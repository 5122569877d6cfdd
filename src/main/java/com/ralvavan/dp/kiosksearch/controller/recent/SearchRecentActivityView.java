package com.ralvavan.dp.kiosksearch.controller.recent;

import com.ralvavan.dp.kioskkit.service.search.SearchRecentItem;

import java.util.List;

/**
 * The screen that shows the recent queries a {@link SearchRecentPresenter} hands it.
 */
public interface SearchRecentActivityView {

    void showRecentList(List<SearchRecentItem> items);
}
