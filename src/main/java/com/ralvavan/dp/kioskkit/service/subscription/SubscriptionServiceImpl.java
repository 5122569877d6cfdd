/*
 * Fetches subscription products by title, by SKU list, or for the current user, each kind through
 * its own Scheduler. Every request builds a task id from the method name, its arguments and the
 * account's encrypted mail, then hands the Scheduler a Job with three parts. runDB reads products
 * already held by KioskKitController, runWS asks the controller to fetch them from the web
 * service, and notifyCB passes a result to a caller's Callback. Both fetch paths end in
 * cacheAndNotify with the products, the flags to report and a ConnectionError, and every runDB
 * passes NO_ERROR. invalidateCaches clears all four Schedulers.
 */
package com.ralvavan.dp.kioskkit.service.subscription;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.product.ProductsBySku;
import com.ralvavan.dp.kioskkit.listener.subscription.AllUserSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.subscription.TitleSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.subscription.interfaces.SubscriptionServiceInterface;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SubscriptionServiceImpl implements SubscriptionServiceInterface
{
    /**
     * Each request kind has its own Scheduler, and invalidateCaches clears each one.
     */
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveSubscriptionsByTitleID = new Scheduler<>();
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveUserSubscriptionByTitleID = new Scheduler<>();
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveSubscriptionsBySku = new Scheduler<>();
    private Scheduler<Callback<List<Product>>, List<Product>> _retrieveAllUserSubscriptions = new Scheduler<>();

    /**
     * Shared by every job, both for local product reads and for web requests.
     */
    private KioskKitController _kkController;

    public SubscriptionServiceImpl(Context context)
    {
        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public void retrieveSubscriptionsByTitleID(@NonNull final String titleID, final boolean familiesOnly, int flags, @NonNull final Callback<List<Product>> callback)
    {
        // e.g. title "T1", all products and mail "m" give "retrieveSubscriptionsByTitleID T1 false m".
        final String taskId = getTaskId("retrieveSubscriptionsByTitleID", titleID, familiesOnly, _kkController.getUserData().getAccount().getCryptedMail());

        // Job is an inner class, so it is created on this Scheduler instance; the same taskId and
        // flags are given again to schedule below.
        final Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveSubscriptionByTitleID = Objects.requireNonNull(_retrieveSubscriptionsByTitleID).new Job(taskId, flags)
        {
            @Override
            public void runDB(final int flagsToNotify)
            {
                List<Product> products;
                // familiesOnly picks product families instead of every product of the title, and
                // the web path below makes the same choice.
                if (familiesOnly)
                    products = _kkController.getProductFamiliesFromTitle(titleID);
                else
                    products = _kkController.getProductsFromTitle(titleID);

                cacheAndNotify(products, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify)
            {
                // The web path refreshes the title, then reads its products back through the same
                // controller lookup that runDB uses.
                _kkController.requestTitleByBundleId(titleID, new KioskKitTitleListener()
                {
                    @Override
                    public void onTitleUpdated(Title title, ConnectionError connectionError)
                    {
                        List<Product> titleSubscriptions = new ArrayList<>();

                        // When no title comes back, an empty list is reported along with the
                        // connection error, not null.
                        if (title != null)
                        {
                            if (familiesOnly)
                                titleSubscriptions = _kkController.getProductFamiliesFromTitle(titleID);
                            else
                                titleSubscriptions = _kkController.getProductsFromTitle(titleID);
                        }

                        cacheAndNotify(titleSubscriptions, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onTitlesUpdated(List<Title> list, ConnectionError connectionError)
                    {

                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error)
            {
                // Result, flags and error reach the caller unchanged.
                cb.callback(result, flags, error);
            }
        };

        _retrieveSubscriptionsByTitleID.schedule(taskId, flags, retrieveSubscriptionByTitleID, callback);
    }

    @Override
    public void retrieveUserSubscriptionsByTitleID(@NonNull final String titleID, int flags, @NonNull final Callback<List<Product>> callback)
    {
        // The task id is the method name, the title id and the encrypted mail; unlike the title
        // query, it has no familiesOnly part.
        final String taskId = getTaskId("retrieveUserSubscriptionsByTitleID", titleID, _kkController.getUserData().getAccount().getCryptedMail());

        final Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveUserSubscriptionsByTitleID = Objects.requireNonNull(_retrieveUserSubscriptionByTitleID).new Job(taskId, flags)
        {
            @Override
            public void runDB(final int flagsToNotify)
            {
                List<Product> userSubscriptionsForTitleID = _kkController.getUserProductsFromTitle(titleID);
                cacheAndNotify(userSubscriptionsForTitleID, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify)
            {
                _kkController.requestUserSubscriptionsForTitleID(titleID, new TitleSubscriptionsListener()
                {
                    @Override
                    public void callback(String titleID, List<Product> subscriptions, ConnectionError error)
                    {
                        // The titleID passed to the listener is not used; the products and error
                        // from the response are passed on as received.
                        cacheAndNotify(subscriptions, flagsToNotify, error);
                    }
                });

            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error)
            {
                cb.callback(result, flags, error);
            }
        };

        _retrieveUserSubscriptionByTitleID.schedule(taskId, flags, retrieveUserSubscriptionsByTitleID, callback);
    }

    @Override
    public void retrieveAllUserSubscriptions(int flags, final Callback<List<Product>> callback)
    {
        // Only the method name and encrypted mail make up this id, so each account has a single id
        // for this request.
        final String taskId = getTaskId("retrieveAllUserSubscriptions", _kkController.getUserData().getAccount().getCryptedMail());

        final Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveAllUserSubscriptions = Objects.requireNonNull(_retrieveAllUserSubscriptions).new Job(taskId, flags)
        {
            @Override
            public void runDB(int flagsToNotify)
            {
                // Reads every product the controller holds as subscribed, not limited to one
                // title.
                List<Product> allUserSubscriptions = _kkController.getAllSubscribedProducts();
                cacheAndNotify(allUserSubscriptions, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify)
            {
                _kkController.requestApplicationUserSubscriptions(new AllUserSubscriptionsListener()
                {
                    @Override
                    public void callback(List<Product> userSubscriptions, ConnectionError error)
                    {
                        cacheAndNotify(userSubscriptions, flagsToNotify, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error)
            {
                cb.callback(result, flags, error);
            }
        };

        _retrieveAllUserSubscriptions.schedule(taskId, flags, retrieveAllUserSubscriptions, callback);
    }

    @Override
    public void retrieveSubscriptionBySku(String subscriptionID, int flags, final Callback<Product> callback)
    {
        // The SKU is wrapped in a one-element list and the answer unwrapped: the first product, or
        // null when the result is null or empty, with flags and error passed through.
        retrieveSubscriptionsBySku(Collections.singletonList(subscriptionID), flags, new Callback<List<Product>>()
        {
            @Override
            public void callback(@Nullable List<Product> result, int outputFlags, @NonNull ConnectionError error)
            {
                callback.callback(result != null && result.size() > 0 ? result.get(0) : null, outputFlags, error);
            }
        });
    }

    @Override
    public void retrieveSubscriptionsBySku(final List<String> subscriptionSkuList, int flags, final Callback<List<Product>> callback)
    {
        // The whole SKU list is one part of the id, followed by the encrypted mail.
        final String taskId = getTaskId("retrieveSubscriptionsBySku", subscriptionSkuList, _kkController.getUserData().getAccount().getCryptedMail());

        final Scheduler<Callback<List<Product>>, List<Product>>.Job retrieveSubscriptionsBySku = Objects.requireNonNull(_retrieveSubscriptionsBySku).new Job(taskId, flags)
        {
            @Override
            public void runDB(int flagsToNotify)
            {
                List<Product> productsFromSkus = _kkController.getProductsFromSku(subscriptionSkuList);
                cacheAndNotify(productsFromSkus, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify)
            {
                // Only subscription products are requested, and moreToLoad in the reply is turned
                // into an extra bit on the reported flags.
                _kkController.requestProductsFromSku(subscriptionSkuList, ProductType.SUBSCRIPTION_PRODUCT, new ProductsBySku()
                {
                    @Override
                    public void callback(List<Product> products, boolean moreToLoad, ConnectionError error)
                    {
                        // flagsToNotify is final, so a local copy carries the extra bit.
                        int notifyFlags = flagsToNotify;
                        if (moreToLoad)
                        {
                            // flag telling that more results are pending
                            notifyFlags |= 0x20000;
                        }

                        cacheAndNotify(products, notifyFlags, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Product>> cb, List<Product> result, int flags, @NonNull ConnectionError error)
            {
                cb.callback(result, flags, error);
            }
        };

        _retrieveSubscriptionsBySku.schedule(taskId, flags, retrieveSubscriptionsBySku, callback);

    }

    private String getTaskId(Object... objItems)
    {
        // Each argument becomes one part, and the parts are separated by single spaces, as in the
        // example on the title query.
        return StringUtils.join(objItems, " ");
    }

    @Override
    public void invalidateCaches()
    {
        // Covers all four Schedulers, including the SKU one that retrieveSubscriptionBySku also
        // goes through.
        _retrieveSubscriptionsByTitleID.clearCache();
        _retrieveUserSubscriptionByTitleID.clearCache();
        _retrieveSubscriptionsBySku.clearCache();
        _retrieveAllUserSubscriptions.clearCache();
    }
}
