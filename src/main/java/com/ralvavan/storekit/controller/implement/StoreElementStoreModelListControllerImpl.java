/*
 * An implementation with no behaviour of its own: it keeps no state and adds no methods.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;

/**
 * The default {@link StoreElementStoreModelListControllerInterface}.
 */
public class StoreElementStoreModelListControllerImpl implements StoreElementStoreModelListControllerInterface {

    /**
     * The context is accepted but not kept.
     */
    public StoreElementStoreModelListControllerImpl(Context context) {
    }
}
