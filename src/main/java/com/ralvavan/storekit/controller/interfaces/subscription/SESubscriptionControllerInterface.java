package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;

import java.util.List;

/**
 * Backs the subscription element: its products and whether the user subscribes to them.
 */
public interface SESubscriptionControllerInterface {

    void retrieveSubscriptionsBySku(List<String> skus, SubscriptionsListener listener);

    void isAlreadySubscribed(List<Product> products, CheckSubscriptionListener listener);
}
