package com.ralvavan.storekit.controller.interfaces;

/**
 * The controller of the title detail screen.
 */
public interface StoreKitTitleGenericDetailControllerInterface {
}
