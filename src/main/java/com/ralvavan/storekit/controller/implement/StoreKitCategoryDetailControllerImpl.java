/*
 * Loads a category and then, by the kind of items it holds, fetches its issues, its titles or its
 * subcategories, passing each result to the listener. Every category answer reaches categoryLoaded
 * first. Only a non-null, successful answer that has no other answer after it starts the second
 * request. That request's callback hands the listener the category together with its items.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;

import java.util.List;

/**
 * Loads a category, then the issues, titles or subcategories it holds (as its typeOfItems says).
 */
public class StoreKitCategoryDetailControllerImpl implements StoreKitCategoryDetailControllerInterface {

    /**
     * Keeps nothing from the context; every manager and service comes from the application
     * singleton.
     */
    public StoreKitCategoryDetailControllerImpl(Context context) {
    }

    @Override
    public void loadCategoryAndItems(final String categoryId, final StoreKitCategoryDetailControllerListener listener) {
        // Captured by the nested callbacks, so the issue and subcategory requests use the same
        // manager factory as the category lookup.
        final KioskKitManagerFactoryInterface managers = StoreKitApplication.getInstance().getKioskKitManagerFactory();
        managers.getCategoryManager().retrieveCategory(categoryId, 259, new Callback<Category>() {
            @Override
            public void callback(@Nullable final Category category, int flags, @NonNull ConnectionError error) {
                listener.categoryLoaded(category, error);
                // A failed or empty answer stops here, after the listener has already been told.
                // An answer flagged 0x10000 has another after it, so the items wait for that later
                // answer instead of being loaded once per answer.
                if (category == null || !ConnectionError.isSuccess(error) || (flags & 0x10000) != 0) {
                    return;
                }
                if (category.getTypeOfItems() == CategoryTypeOfItems.ISSUE) {
                    managers.getIssueManager().retrieveIssueKioskListForCategory(categoryId, 259, new Callback<List<IssueKiosk>>() {
                        @Override
                        public void callback(@Nullable List<IssueKiosk> result, int flags, @NonNull ConnectionError error) {
                            listener.categoryIssuesLoaded(result, category, error);
                        }
                    });
                } else if (category.getTypeOfItems() == CategoryTypeOfItems.TITLE) {
                    // Titles come through the title service of the service factory, not through a
                    // manager.
                    StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService().retrieveTitlesInCategory(categoryId, 259, new Callback<List<Title>>() {
                        @Override
                        public void callback(@Nullable List<Title> result, int flags, @NonNull ConnectionError error) {
                            listener.categoryTitlesLoaded(result, category, error);
                        }
                    });
                } else {
                    // Any type other than ISSUE or TITLE, including a null type, is treated as a
                    // list of subcategories.
                    managers.getCategoryManager().retrieveSubcategoriesInCategory(categoryId, 259, new Callback<List<Category>>() {
                        @Override
                        public void callback(@Nullable List<Category> result, int flags, @NonNull ConnectionError error) {
                            listener.categorySubCategoriesLoaded(result, category, error);
                        }
                    });
                }
            }
        });
    }
}
