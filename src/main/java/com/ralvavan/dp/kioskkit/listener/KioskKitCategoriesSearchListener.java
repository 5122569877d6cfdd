/*
 * Callback interface for a category search: the implementer receives the matching categories, the
 * search terms that produced them and a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * Categories found by a search term.
 */
public interface KioskKitCategoriesSearchListener {

    void onCategoriesWithSearchTermRetrieved(List<Category> categories, String searchTerms, ConnectionError error);
}
