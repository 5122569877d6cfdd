package com.ralvavan.storekit.controller;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;

/**
 * The store's deep-link handler: routes the app's links (issue, title, category, store model, buy,
 * reader) to the screens that show them.
 */
public interface StoreKitDeepLinkHandlerInterface extends DeepLinkHandlerInterface {
}
