package com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Subscription products of a title: those offered, and those the user holds.
 */
public interface SubscriptionManagerInterface {

    void retrieveUserSubscriptionsByTitleID(String titleId, int flags, Callback<List<Product>> callback);

    void retrieveSubscriptionsByTitleID(String titleId, boolean familiesOnly, int flags, Callback<List<Product>> callback);
}
