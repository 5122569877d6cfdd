/*
 * Declares the contract for fetching what a category holds. The presenter is handed issue, title
 * and category managers through setters. Its retrieve methods return nothing and answer through
 * listener objects instead. Every callback carries its result together with an int flags value and
 * a ConnectionError, so a caller reads success or failure from the callback rather than from the
 * call.
 */
package com.ralvavan.dp.kioskwidgets.presentation.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * A category's items: its issues, titles or subcategories, as its type of items says.
 */
public interface CategoryPresentationInterface {

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setCategoryManager(CategoryManagerInterface categoryManager);

    /**
     * The caller names the kind of items here, which is why CategoryItemsListener has one method
     * per kind of list.
     */
    void retrieveCategoryItems(String categoryId, CategoryTypeOfItems typeOfItems, int flags, CategoryItemsListener listener);

    /**
     * Unlike retrieveCategoryItems, this takes no CategoryTypeOfItems, and its listener receives
     * the category itself alongside each list of items.
     */
    void retrieveCategoryAndItems(String categoryId, int inputFlags, CategoryAndItemsListener listener);

    /**
     * Overload that adds limit and offset integers next to the flags, which are named rootFlags
     * here.
     */
    void retrieveCategoryAndItems(String categoryId, int rootFlags, int limit, int offset, CategoryAndItemsListener listener);

    /**
     * Told the items of the kind asked for.
     */
    interface CategoryItemsListener {
        /**
         * Each method pairs one element type with the request's flags and ConnectionError.
         */
        void issuesGot(List<IssueKiosk> issues, int flags, ConnectionError connectionError);

        void titlesGot(List<Title> titles, int flags, ConnectionError connectionError);

        void subCategoriesGot(List<Category> categories, int flags, ConnectionError connectionError);
    }

    /**
     * Told the category first, then its items.
     */
    interface CategoryAndItemsListener {
        void categoryGot(Category category, int flags, ConnectionError connectionError);

        void issuesGot(Category category, List<IssueKiosk> issues, int flags, ConnectionError connectionError);

        void titlesGot(Category category, List<Title> titles, int flags, ConnectionError connectionError);

        void subCategoriesGot(Category category, List<Category> categories, int flags, ConnectionError connectionError);
    }
}
