/*
 * Hands each category request straight to a CategoryServiceImpl built from the given context. The
 * callback is passed through unchanged, so results and errors arrive exactly as the service
 * delivers them.
 */
package com.ralvavan.dp.kioskwidgets.manager.category;

import android.content.Context;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;

import java.util.List;

/**
 * Implementation of CategoryManagerInterface on the category service.
 */
public class CategoryManagerImpl implements CategoryManagerInterface {

    /**
     * Created once in the constructor and used for every request; it is the only state this
     * manager keeps.
     */
    private CategoryServiceInterface _categoryService;

    public CategoryManagerImpl(Context context) {
        _categoryService = new CategoryServiceImpl(context);
    }

    @Override
    public void retrieveCategory(String categoryId, int flags, Callback<Category> callback) {
        _categoryService.retrieveCategory(categoryId, flags, callback);
    }

    @Override
    public void retrieveSubcategoriesInCategory(String categoryId, int flags, Callback<List<Category>> callback) {
        // The short form passes -1 for both limit and offset, which the interface documents as
        // asking for all subcategories.
        retrieveSubcategoriesInCategory(categoryId, flags, -1, -1, callback);
    }

    @Override
    public void retrieveSubcategoriesInCategory(String categoryId, int flags, int limit, int offset, Callback<List<Category>> callback) {
        _categoryService.retrieveSubcategoriesInCategory(categoryId, flags, limit, offset, callback);
    }
}
