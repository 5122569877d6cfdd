/*
 * Answers subscription questions through one SubscriptionServiceImpl built from the context.
 * retrieveSubscriptionsBySku hands the listener the products for the given SKUs, together with the
 * first product's title bundle id. isAlreadySubscribed fetches the user's subscriptions and
 * collects the title bundle ids of the given products whose SKU id matches one of them.
 * Provisional answers flagged as pending are skipped, and a failed final answer goes to
 * listener.error with the error's message.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionServiceImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.SESubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks the products up through the subscription service; only final answers go on (not the local
 * ones that a server answer follows). The user's subscriptions are asked of the server only when an
 * account is linked: an anonymous user has the ones kept on the device (none).
 */
public class SESubscriptionControllerImpl implements SESubscriptionControllerInterface {

    /**
     * The same pending bit as in the list controller: an answer with it set is followed by
     * another.
     */
    private static final int FLAG_PENDING = 0x10000;

    private final Context _context;
    private final SubscriptionServiceImpl _subscriptionService;

    public SESubscriptionControllerImpl(Context context) {
        _context = context;
        _subscriptionService = new SubscriptionServiceImpl(context);
    }

    @Override
    public void retrieveSubscriptionsBySku(List<String> skus, final SubscriptionsListener listener) {
        _subscriptionService.retrieveSubscriptionsBySku(skus, 259, new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> products, int flags, @NonNull ConnectionError error) {
                if ((flags & FLAG_PENDING) != 0) {
                    return;
                }
                if (!ConnectionError.isSuccess(error)) {
                    listener.error(error.getMessage());
                } else {
                    // A null or empty list gives a null title id; otherwise the first product's
                    // title bundle id is passed along with the list.
                    listener.callback(products == null || products.isEmpty() ? null : products.get(0).getTitleBundleId(), products);
                }
            }
        });
    }

    @Override
    public void isAlreadySubscribed(final List<Product> products, final CheckSubscriptionListener listener) {
        // A linked account asks with flags 259, any other user with 0x1 alone.
        int flags = KioskKitController.getInstance(_context).getUserData().isLinked() ? 259 : 0x1;
        _subscriptionService.retrieveAllUserSubscriptions(flags, new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> userProducts, int flags, @NonNull ConnectionError error) {
                if ((flags & FLAG_PENDING) != 0) {
                    return;
                }
                if (!ConnectionError.isSuccess(error)) {
                    listener.error(error.getMessage());
                    return;
                }
                List<String> titleIDs = new ArrayList<>();
                for (Product product : products) {
                    // A null list from the service counts as no subscriptions, so nothing is
                    // added.
                    for (Product userProduct : userProducts == null ? new ArrayList<Product>() : userProducts) {
                        // Products are matched by SKU id: given A and B against user products B
                        // and C, only B's title id is added; a product matching two user entries
                        // is added twice.
                        if (product.getSku().getId().equals(userProduct.getSku().getId())) {
                            titleIDs.add(product.getTitleBundleId());
                        }
                    }
                }
                // The flag is true when at least one given product was matched.
                listener.callback(titleIDs, !titleIDs.isEmpty());
            }
        });
    }
}
