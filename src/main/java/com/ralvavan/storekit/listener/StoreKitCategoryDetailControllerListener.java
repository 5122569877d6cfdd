/*
 * Callbacks of a category detail screen. Each one carries a ConnectionError next to its result.
 * The list callbacks also pass the parent category, so a receiver can match each list to the
 * category it asked for.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Told a category, then the items it holds (issues, titles or subcategories).
 */
public interface StoreKitCategoryDetailControllerListener {

    void categoryLoaded(Category category, ConnectionError error);

    void categoryIssuesLoaded(List<IssueKiosk> categoryIssues, Category parentCategory, ConnectionError error);

    void categoryTitlesLoaded(List<Title> categoryTitles, Category parentCategory, ConnectionError error);

    void categorySubCategoriesLoaded(List<Category> categorySubCategories, Category parentCategory, ConnectionError error);
}
