package com.ralvavan.storekit.view.generic;

/**
 * A view that shows one model, as a row of a {@link com.ralvavan.storekit.adapter.StoreKitGenericAdapter}
 * or on its own.
 *
 * @param <T> the kind of model shown.
 */
public interface StoreKitGenericItemInterface<T> {

    void updateModel(T model);
}
