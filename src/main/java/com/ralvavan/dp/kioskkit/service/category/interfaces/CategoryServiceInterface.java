/*
 * Declares how categories are fetched: by id, by a list of ids, as roots or subcategories with
 * paging, by search term, and for the navigation menu. Each result arrives through a Callback.
 */
package com.ralvavan.dp.kioskkit.service.category.interfaces;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * Categories, from the local store and the web service as the flags ask.
 */
public interface CategoryServiceInterface {

    void retrieveCategory(String categoryId, int inputFlags, Callback<Category> callback);

    void retrieveCategories(List<String> categoryIds, int inputFlags, Callback<List<Category>> callback);

    /**
     * limit and offset page the results: limit 20 with offset 40 asks for the third page of
     * twenty.
     */
    void retrieveAllRootCategories(int inputFlags, int limit, int offset, Callback<List<Category>> callback);

    void retrieveSubcategoriesInCategory(String categoryID, int inputFlags, int limit, int offset, Callback<List<Category>> callback);

    void retrieveCategoriesBySearchTerm(String searchTerm, int inputFlags, Callback<List<Category>> callback);

    void retrieveNavigationMenuCategories(int inputFlags, Callback<List<Category>> callback);

    /**
     * Two separate invalidations let one cache be dropped while the other is kept.
     */
    void invalidateRequestCache();

    void invalidateQueriesCache();
}
