/*
 * Declares lookups of subscription products, each answered through a Callback: those offered for a
 * title, those the user holds, and those named by SKU.
 */
package com.ralvavan.dp.kioskkit.service.subscription.interfaces;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Subscription products: offered for a title, by SKU, and the user's.
 */
public interface SubscriptionServiceInterface {

    /**
     * familiesOnly narrows the result to family products, as marked by Product.isFamily.
     */
    void retrieveSubscriptionsByTitleID(String titleID, boolean familiesOnly, int flags, Callback<List<Product>> callback);

    void retrieveUserSubscriptionsByTitleID(String titleID, int flags, Callback<List<Product>> callback);

    void retrieveAllUserSubscriptions(int flags, Callback<List<Product>> callback);

    void retrieveSubscriptionBySku(String subscriptionID, int flags, Callback<Product> callback);

    /**
     * List form of the SKU lookup above; its Callback gets a list instead of one Product.
     */
    void retrieveSubscriptionsBySku(List<String> subscriptionSkuList, int flags, Callback<List<Product>> callback);

    void invalidateCaches();
}
