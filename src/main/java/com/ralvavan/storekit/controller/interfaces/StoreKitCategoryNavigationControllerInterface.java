package com.ralvavan.storekit.controller.interfaces;

/**
 * The controller of the category navigation.
 */
public interface StoreKitCategoryNavigationControllerInterface {
}
