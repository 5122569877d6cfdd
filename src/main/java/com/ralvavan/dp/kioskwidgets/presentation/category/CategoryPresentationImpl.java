/*
 * Routes category requests to three injected managers and forwards their asynchronous results to
 * an optional listener. Each manager is set once through its setter and must be set before any
 * retrieve call that uses it, because the retrieve methods dereference the fields without a check.
 * retrieveCategoryItems picks the manager from the item type the caller gives.
 * retrieveCategoryAndItems first fetches the category and then picks the manager from that
 * category's own item type, starting the second request inside the first callback.
 */
package com.ralvavan.dp.kioskwidgets.presentation.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public class CategoryPresentationImpl implements CategoryPresentationInterface {

    /**
     * Null until the matching setter runs.
     */
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private CategoryManagerInterface _categoryManager;

    @Override
    public void setIssueManager(IssueManagerInterface issueManager){
        // Passing null here leaves the field unset, so a later call can still assign it.
        if (_issueManager == null){
            this._issueManager = issueManager;
        } else {
            // The exception is built and printed but never thrown, so the caller carries on and
            // the first manager stays in place.
            new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass()
                    + " has already been set. Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void setTitleManager(TitleManagerInterface titleManager){
        // Same once-only rule as setIssueManager.
        if (_titleManager == null){
            this._titleManager = titleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + _titleManager.getClass()
                    + " has already been set. Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void setCategoryManager(CategoryManagerInterface categoryManager){
        // Same once-only rule as setIssueManager.
        if (_categoryManager == null){
            this._categoryManager = categoryManager;
        } else {
            new RuntimeException("KioskKit Category Manager " + _categoryManager.getClass()
                    + " has already been set. Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    @Override
    public void retrieveCategoryItems(@NonNull final String categoryId, @NonNull final CategoryTypeOfItems typeOfItems, int flags, final CategoryItemsListener listener) {
        // The constant-first equals is null-safe, so a null type falls through every branch, and
        // any type that matches none of the three branches sends no request and never calls the
        // listener.
        if (CategoryTypeOfItems.ISSUE.equals(typeOfItems)){
            _issueManager.retrieveIssueKioskListForCategory(categoryId, flags, new Callback<List<IssueKiosk>>() {
                @Override
                public void callback(@Nullable List<IssueKiosk> result, int flags, @NonNull ConnectionError connectionError) {
                    // The listener is optional, and the result is forwarded unchanged, including a
                    // null list, with the flags and error the manager reported.
                    if (listener != null) listener.issuesGot(result, flags, connectionError);
                }
            });
        } else if (CategoryTypeOfItems.TITLE.equals(typeOfItems)){
            _titleManager.retrieveTitlesInCategoryID(categoryId, flags, new Callback<List<Title>>() {
                @Override
                public void callback(@Nullable List<Title> result, int flags, @NonNull ConnectionError connectionError) {
                    if (listener != null) listener.titlesGot(result, flags, connectionError);
                }
            });
        } else if (CategoryTypeOfItems.CATEGORY.equals(typeOfItems)){
            _categoryManager.retrieveSubcategoriesInCategory(categoryId, flags, new Callback<List<Category>>() {
                @Override
                public void callback(@Nullable List<Category> result, int flags, @NonNull ConnectionError connectionError) {
                    if (listener != null) listener.subCategoriesGot(result, flags, connectionError);
                }
            });
        }
    }

    @Override
    public void retrieveCategoryAndItems(String categoryId, int inputFlags, final CategoryAndItemsListener listener) {
        // Delegates with limit and offset both -1, so retrieveCategoryAndItems("x", f, l) becomes
        // retrieveCategoryAndItems("x", f, -1, -1, l).
        retrieveCategoryAndItems(categoryId, inputFlags, -1, -1, listener);
    }

    @Override
    public void retrieveCategoryAndItems(final String categoryId, final int rootFlags, final int limit, final int offset, final CategoryAndItemsListener listener) {

        // Two-stage chain: the item request can only start after this callback, because the item
        // type is read from the fetched category.
        _categoryManager.retrieveCategory(categoryId, rootFlags, new Callback<Category>() {
            @Override
            public void callback(@Nullable final Category category, int categoryFlags, @NonNull ConnectionError connectionError) {

                // categoryGot fires first on every callback, even a failed one with a null
                // category, and in that case no item request follows and the listener hears
                // nothing more.
                if (listener != null) listener.categoryGot(category, categoryFlags, connectionError);

                if (category != null) {
                    // Branches on the category's own type, and a type matching none of the three
                    // branches ends the chain after categoryGot.
                    if (CategoryTypeOfItems.ISSUE.equals(category.getTypeOfItems())) {
                        // Item requests reuse the caller's categoryId and rootFlags rather than
                        // the flags returned with the category, and pass limit and offset through
                        // unchanged.
                        _issueManager.retrieveIssueKioskListForCategory(categoryId, rootFlags, limit, offset, null, new Callback<List<IssueKiosk>>() {
                            @Override
                            public void callback(@Nullable List<IssueKiosk> result, int issueFlags, @NonNull ConnectionError connectionError) {
                                // Like titles and subcategories, issues are passed on even when
                                // null, so a failed issue request still reaches the listener.
                                if (listener != null)
                                    listener.issuesGot(category, result, issueFlags, connectionError);
                            }
                        });
                    } else if (CategoryTypeOfItems.TITLE.equals(category.getTypeOfItems())) {
                        _titleManager.retrieveTitlesInCategoryID(categoryId, rootFlags, limit, offset, new Callback<List<Title>>() {
                            @Override
                            public void callback(@Nullable List<Title> result, int titleFlags, @NonNull ConnectionError connectionError) {
                                // The fetched category is handed back with the items so the
                                // listener can pair them without keeping its own state.
                                if (listener != null) listener.titlesGot(category, result, titleFlags, connectionError);
                            }
                        });
                    } else if (CategoryTypeOfItems.CATEGORY.equals(category.getTypeOfItems())) {
                        _categoryManager.retrieveSubcategoriesInCategory(categoryId, rootFlags, limit, offset, new Callback<List<Category>>() {
                            @Override
                            public void callback(@Nullable List<Category> result, int categoriesFlags, @NonNull ConnectionError connectionError) {
                                if (listener != null) listener.subCategoriesGot(category, result, categoriesFlags, connectionError);
                            }
                        });
                    }
                }
            }
        });
    }
}
