package com.ralvavan.storekit.controller.listener.subscription;

import java.util.List;

/**
 * Told whether the user already subscribes to one of the products checked, or the error.
 */
public interface CheckSubscriptionListener {

    /**
     * The titles of the products the user subscribes to, and whether there is one.
     */
    void callback(List<String> titleIDs, boolean isAlreadySubscribed);

    void error(String errorMessage);
}
