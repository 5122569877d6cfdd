/*
 * Declares the callbacks that category, title and issue requests report back through. Each
 * callback takes a ConnectionError, and all but the two metadata callbacks also take int flags.
 * The four Persisted callbacks have exactly the same parameters as their Got counterparts, so an
 * implementation can share handling between a fetched result and its persisted form.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.HashMap;
import java.util.List;

/**
 * Categories listener for Web Services request
 */
public interface KioskKitCategoriesListener {

    /**
     * Metadata arrives as an untyped map keyed by string, so each value must be cast by the
     * receiver; onIssuesMetadataGot delivers its metadata in the same shape.
     */
    void onMetadataValuesGot(HashMap<String, Object> dicoCategories, ConnectionError error);

    void onRequestCategoriesGot(List<Category> categories, int flags, ConnectionError error);

    /**
     * The titles and the sub-categories of categoryId come together in this single call rather
     * than in two separate callbacks.
     */
    void onRequestTitlesAndCategoriesGot(String categoryId, List<Title> titles, List<Category> subcategories, int flags, ConnectionError error);

    void onRequestIssuesAndCategoriesGot(String categoryId, List<Issue> issues, List<Category> subcategories, int flags, ConnectionError error);

    void onRequestSubcategoriesGot(String categoryId, List<Category> subcategories, int flags, ConnectionError error);

    /**
     * Receives only the flags and the error, with no category id and no lists.
     */
    void onNoItems(int flags, ConnectionError error);

    void onIssuesMetadataGot(HashMap<String, Object> issuesMetadata, ConnectionError error);

    void onError(int flags, ConnectionError error);

    void onRequestCategoriesPersisted(List<Category> categories, int flags, ConnectionError error);

    void onRequestTitlesAndCategoriesPersisted(String categoryId, List<Title> titles, List<Category> subcategories, int flags, ConnectionError error);

    void onRequestIssuesAndCategoriesPersisted(String categoryId, List<Issue> issues, List<Category> subcategories, int flags, ConnectionError error);

    void onRequestSubcategoriesPersisted(String categoryId, List<Category> subcategories, int flags, ConnectionError error);
}
