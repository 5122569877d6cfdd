package com.ralvavan.storekit.view.generic;

/**
 * A view that shows one model, such as a row of a generic list.
 *
 * @param <T> the model type
 */
public interface StoreKitGenericItemInterface<T> {

    void updateModel(T model);
}
