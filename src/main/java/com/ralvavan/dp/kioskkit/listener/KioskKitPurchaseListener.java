/*
 * Reports how a purchase ended through one of two callbacks. Both take a request id, and only the
 * failure callback carries a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * The outcome of a purchase.
 */
public interface KioskKitPurchaseListener {

    void onPurchaseCompleted(String requestId, String productId);

    void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown);
}
