package com.ralvavan.storekit.entity.interfaces;

/**
 * A banner showing a web page (its reference URL).
 */
public interface StoreElementMediaBannerInterface extends StoreElementBannerInterface {

    /**
     * True when the page takes the user's touches.
     */
    boolean isUserInteractionEnable();
}
