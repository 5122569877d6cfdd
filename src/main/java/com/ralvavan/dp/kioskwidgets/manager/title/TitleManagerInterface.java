package com.ralvavan.dp.kioskwidgets.manager.title;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Titles for the kiosk screens. A limit and offset of -1 ask for all.
 */
public interface TitleManagerInterface {

    void retrieveTitlesInCategoryID(String categoryId, int flags, Callback<List<Title>> callback);

    void retrieveTitlesInCategoryID(String categoryId, int flags, int limit, int offset, Callback<List<Title>> callback);

    void retrieveTitleByBundleID(String bundleId, int flags, Callback<Title> callback);
}
