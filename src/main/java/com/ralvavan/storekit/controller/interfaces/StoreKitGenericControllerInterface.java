package com.ralvavan.storekit.controller.interfaces;

/**
 * The controller of generic store screens.
 */
public interface StoreKitGenericControllerInterface {
}
