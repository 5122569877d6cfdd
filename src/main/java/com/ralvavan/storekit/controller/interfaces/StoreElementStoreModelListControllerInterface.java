package com.ralvavan.storekit.controller.interfaces;

/**
 * The controller of store elements listing store models.
 */
public interface StoreElementStoreModelListControllerInterface {
}
