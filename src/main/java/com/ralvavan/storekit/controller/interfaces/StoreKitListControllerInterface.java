package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Loads the items of a store element, and the container that holds them.
 *
 * @param <SE> the store element type
 * @param <C>  the container type
 * @param <R>  the result type of an item load
 */
public interface StoreKitListControllerInterface<SE, C, R> {

    interface StoreKitSEListContainerControllerListener<SE, C> {
        void onContainerLoaded(SE loadedFrom, C container, @NonNull ConnectionError error);
    }

    interface StoreKitSEListControllerListener<SE, R> {
        void onItemLoaded(SE loadedFrom, R result, @NonNull ConnectionError error);
    }

    /**
     * Loads what the element's reference names (a category, a title…).
     */
    void loadDataContainer(SE storeElement, StoreKitSEListContainerControllerListener<SE, C> listener);

    /**
     * Loads at most limit items of the element.
     */
    void loadData(SE storeElement, int limit, StoreKitSEListControllerListener<SE, R> listener);
}
