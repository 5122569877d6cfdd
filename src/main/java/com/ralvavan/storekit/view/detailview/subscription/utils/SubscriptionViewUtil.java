/*
 * Fetches subscription products, either by a SKU list or by a title bundle id, and shows them in a
 * chooser dialog. Picking a row starts an app store purchase of that row's SKU. Both display
 * methods use the same kind of callback from offersDialog, which keeps the SKUs in an array
 * indexed like the dialog rows. An already-owned result opens a restore dialog and an unpaid
 * result shows a toast.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ralvavan.appstore.AppStore;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionServiceImpl;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.view.restore.RestoreDialog;

import java.util.List;

/**
 * Opens the subscription offer. A product chosen is bought from the app store; a refusal is told
 * to the user.
 */
public class SubscriptionViewUtil {

    /**
     * Created on first use by the synchronized getInstance, so concurrent first calls share one
     * object.
     */
    private static SubscriptionViewUtil _instance;

    public static synchronized SubscriptionViewUtil getInstance() {
        if (_instance == null) {
            _instance = new SubscriptionViewUtil();
        }
        return _instance;
    }

    /**
     * Shows the subscription products of the SKUs with their prices, in a dialog. fromView names
     * the view the offer is opened from.
     */
    public void displaySubscription(final Context context, List<String> skus, String fromView) {
        // The dialog is built on the context passed in, so that context has to be able to show a
        // dialog when the answer arrives.
        new SubscriptionServiceImpl(context).retrieveSubscriptionsBySku(skus, 259, offersDialog(context));
    }

    /**
     * Same, with the subscription products of the title.
     */
    public void displaySubscription(final Context context, String titleBundleId, String fromView) {
        new SubscriptionServiceImpl(context).retrieveSubscriptionsByTitleID(titleBundleId, false, 259, offersDialog(context));
    }

    private Callback<List<Product>> offersDialog(final Context context) {
        return new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> products, int flags, @NonNull ConnectionError error) {
                // No dialog when the 0x10000 bit is set in flags, or when no product or an empty
                // list came back.
                if ((flags & 0x10000) != 0 || products == null || products.isEmpty()) {
                    return;
                }
                // Two arrays of equal length hold the row text and the SKU to buy, so the clicked
                // index picks the SKU directly. For example, with rows "a  p1" and "b  p2",
                // clicking row 1 buys "b".
                final String[] offers = new String[products.size()];
                final String[] skus = new String[products.size()];
                for (int i = 0; i < offers.length; i++) {
                    skus[i] = products.get(i).getSku().getId();
                    offers[i] = skus[i] + "  " + products.get(i).getSku().getPrice();
                }
                new AlertDialog.Builder(context).setTitle(R.string.issue_detail_subscribe_to_text).setItems(offers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subscribe(context, skus[which]);
                    }
                }).show();
            }
        };
    }

    private void subscribe(final Context context, String sku) {
        AppStore.purchase(sku, new AppStore.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, AppStore.Result result) {
                // Only these two results are shown to the user; any other result, success
                // included, leaves the screen as it is.
                if (result == AppStore.Result.ALREADY_OWNED) {
                    RestoreDialog restoreDialog = new RestoreDialog(context);
                    restoreDialog.displayGenericMessageAlreadyPurchase();
                    restoreDialog.show();
                } else if (result == AppStore.Result.UNPAID) {
                    Toast.makeText(context, R.string.afdpkw_notif_failed_txt, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
