/*
 * Hands each subscription request straight to a SubscriptionServiceImpl built from the given
 * context, passing title id, flags and callback through unchanged.
 */
package com.ralvavan.dp.kioskwidgets.manager.subscription;

import android.content.Context;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionServiceImpl;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.subscription.interfaces.SubscriptionManagerInterface;

import java.util.List;

/**
 * Implementation of SubscriptionManagerInterface on the subscription service.
 */
public class SubscriptionManagerImpl implements SubscriptionManagerInterface {

    /**
     * Made once in the constructor and the only state kept; every request goes to it.
     */
    private SubscriptionServiceInterface _subscriptionService;

    public SubscriptionManagerImpl(Context context) {
        _subscriptionService = new SubscriptionServiceImpl(context);
    }

    @Override
    public void retrieveUserSubscriptionsByTitleID(String titleId, int flags, Callback<List<Product>> callback) {
        _subscriptionService.retrieveUserSubscriptionsByTitleID(titleId, flags, callback);
    }

    @Override
    public void retrieveSubscriptionsByTitleID(String titleId, boolean familiesOnly, int flags, Callback<List<Product>> callback) {
        // familiesOnly goes to the service as given; this manager adds no filtering of its own.
        _subscriptionService.retrieveSubscriptionsByTitleID(titleId, familiesOnly, flags, callback);
    }
}
