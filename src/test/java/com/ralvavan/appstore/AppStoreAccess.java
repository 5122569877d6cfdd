package com.ralvavan.appstore;

/**
 * The tests' way into the app-store stand-in: only they may let a payment go through.
 */
public final class AppStoreAccess {

    private AppStoreAccess() {
    }

    /** The SKU is bought and paid, as on another device: the store owns it from now on. */
    public static void own(String sku) {
        AppStore.setPaid(true);
        AppStore.purchase(sku, new AppStore.PurchaseListener() {
            public void onPurchaseFinished(String sku, AppStore.Result result) {
            }
        });
        AppStore.setPaid(false);
    }
}
