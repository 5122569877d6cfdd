package com.ralvavan.storekit.controller.interfaces;

/**
 * The controller of paged featured items.
 */
public interface StoreElementPagerControllerInterface {
}
