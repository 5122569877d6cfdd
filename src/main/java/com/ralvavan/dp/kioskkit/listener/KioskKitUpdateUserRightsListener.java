package com.ralvavan.dp.kioskkit.listener;

/**
 * The user's rights were refreshed.
 */
public interface KioskKitUpdateUserRightsListener {

    void onUserRightsUpdated(boolean success);
}
