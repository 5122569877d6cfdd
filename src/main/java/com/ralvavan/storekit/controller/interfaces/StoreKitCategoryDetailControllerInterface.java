package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;

/**
 * Loads what the category detail screen shows.
 */
public interface StoreKitCategoryDetailControllerInterface {

    /**
     * Loads the category, then the items it holds.
     */
    void loadCategoryAndItems(String categoryId, StoreKitCategoryDetailControllerListener listener);
}
