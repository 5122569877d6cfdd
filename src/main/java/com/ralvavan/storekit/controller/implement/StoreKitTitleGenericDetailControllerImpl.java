/*
 * Holds no state and adds nothing to its interface, which declares no methods.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;

/**
 * The default {@link StoreKitTitleGenericDetailControllerInterface}.
 */
public class StoreKitTitleGenericDetailControllerImpl implements StoreKitTitleGenericDetailControllerInterface {

    /**
     * The context argument is ignored and not kept.
     */
    public StoreKitTitleGenericDetailControllerImpl(Context context) {
    }
}
