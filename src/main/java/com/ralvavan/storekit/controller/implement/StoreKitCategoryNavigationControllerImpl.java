/*
 * A controller with no behaviour: it keeps no state and implements nothing beyond its empty
 * interface.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;

/**
 * The default {@link StoreKitCategoryNavigationControllerInterface}.
 */
public class StoreKitCategoryNavigationControllerImpl implements StoreKitCategoryNavigationControllerInterface {

    /**
     * The context is not stored.
     */
    public StoreKitCategoryNavigationControllerImpl(Context context) {
    }
}
