package com.ralvavan.storekit.controller.implement;

import com.ralvavan.storekit.controller.interfaces.StoreKitGenericControllerInterface;

/**
 * The default {@link StoreKitGenericControllerInterface}.
 */
public class StoreKitGenericControllerImpl implements StoreKitGenericControllerInterface {
}
