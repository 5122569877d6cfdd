/*
 * Single-method callback that returns the user's subscriptions as a list of Product objects, along
 * with a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener.subscription;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * All the user's subscriptions.
 */
public interface AllUserSubscriptionsListener {

    void callback(List<Product> userSubscriptions, ConnectionError error);
}
