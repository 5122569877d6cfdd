package com.ralvavan.storekit.controller.listener.subscription;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Told the subscription products looked up, or the error.
 */
public interface SubscriptionsListener {

    /**
     * The products found, with the title of the first one (null when none).
     */
    void callback(String titleID, List<Product> subscriptions);

    void error(String message);
}
