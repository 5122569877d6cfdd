package com.ralvavan.storekit.entity.interfaces;

/**
 * A store element shown as a horizontal list of items.
 */
public interface StoreElementListInterface extends StoreElementInterface {

    int getLimit();

    boolean hasLimit();
}
