package com.ralvavan.dp.kioskwidgets.manager.category.interfaces;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * Categories for the kiosk screens. A limit and offset of -1 ask for all.
 */
public interface CategoryManagerInterface {

    void retrieveCategory(String categoryId, int flags, Callback<Category> callback);

    void retrieveSubcategoriesInCategory(String categoryId, int flags, Callback<List<Category>> callback);

    void retrieveSubcategoriesInCategory(String categoryId, int flags, int limit, int offset, Callback<List<Category>> callback);
}
