package com.ralvavan.storekit.entity.interfaces;

/**
 * A banner showing the video of its reference URL: in a web page when the provider is public, in a
 * video view otherwise.
 */
public interface StoreElementVideoBannerInterface extends StoreElementMediaBannerInterface {

    boolean isProviderPublic();

    boolean isAutoPlay();

    /**
     * True when the banner's height follows the content's aspect ratio at the screen width.
     */
    boolean isResizable();
}
