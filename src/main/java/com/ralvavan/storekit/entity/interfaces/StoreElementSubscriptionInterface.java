package com.ralvavan.storekit.entity.interfaces;

/**
 * A subscription offer for the products of its references (SKUs): the subscribed or the
 * not-subscribed banner, or the automatic view.
 */
public interface StoreElementSubscriptionInterface extends StoreElementBannerInterface {

    boolean isAutomatic();

    /**
     * True when the element collapses for a subscribed user.
     */
    boolean hideSubscription();

    StoreElementBannerInterface getNoSubscribedStoreElement();

    StoreElementBannerInterface getSubscribedStoreElement();
}
