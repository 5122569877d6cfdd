package com.ralvavan.storekit.factory.interfaces;

import android.content.Context;

import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

/**
 * Creates the views of store elements.
 *
 * @param <V> the type of the views.
 */
public interface StoreKitStoreElementFactoryInterface<V> {

    /**
     * A banner view (image, HTML or video banner).
     */
    V createStoreElementBannerView(Context context);

    /**
     * The view for the element, by how it is drawn; null when there is none for it.
     */
    V createStoreElementView(Context context, StoreElementInterface storeElement);
}
