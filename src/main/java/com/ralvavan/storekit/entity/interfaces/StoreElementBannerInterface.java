package com.ralvavan.storekit.entity.interfaces;

import java.util.List;

/**
 * A store element shown as an image banner, with an optional fixed overlay (image and HTML text)
 * above its parallax image.
 */
public interface StoreElementBannerInterface extends StoreElementInterface {

    String getParallaxElementHtml();

    boolean hasParallax();

    List<String> getParallaxElementIdList();
}
