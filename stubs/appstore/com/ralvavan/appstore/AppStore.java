// Stand-in for the app store (in-app purchases), which cannot be had here; see README.md.
package com.ralvavan.appstore;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Takes the purchases of priced products by SKU. No payment can be made here, so a purchase
 * answers UNPAID; only code among the tests may switch the store to paid (setPaid). A paid SKU is
 * owned, and buying it again answers ALREADY_OWNED.
 */
public class AppStore {

    public enum Result {
        PAID,
        UNPAID,
        ALREADY_OWNED
    }

    public interface PurchaseListener {

        void onPurchaseFinished(String sku, Result result);
    }

    private static final Set<String> _ownedSkus = new HashSet<>();
    private static boolean _paid;

    /**
     * For the tests only.
     */
    static synchronized void setPaid(boolean paid) {
        _paid = paid;
    }

    /**
     * Asks for the payment of the SKU; the answer comes on the main thread.
     */
    public static synchronized void purchase(final String sku, final PurchaseListener listener) {
        final Result result = _ownedSkus.contains(sku) ? Result.ALREADY_OWNED : _paid ? Result.PAID : Result.UNPAID;
        if (result == Result.PAID) {
            _ownedSkus.add(sku);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(sku, result);
            }
        });
    }
}
