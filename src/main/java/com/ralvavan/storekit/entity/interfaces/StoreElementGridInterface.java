package com.ralvavan.storekit.entity.interfaces;

/**
 * A store element shown as a grid of items.
 */
public interface StoreElementGridInterface extends StoreElementInterface {

    /**
     * True when the grid asks for enough items to fill its last row.
     */
    boolean isAutoFill();

    int getMinNumberOfElements();
}
