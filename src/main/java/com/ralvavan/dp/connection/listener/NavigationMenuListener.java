package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

/**
 * Listener of user data navigation menu callbacks.
 */
public interface NavigationMenuListener {

    /**
     * Listener to call when the navigation menu as been retrieved.
     * @param items {@link com.ralvavan.dp.connection.model.CategoryInfo}
     * or {@link com.ralvavan.dp.connection.model.RemoteUserDataInfo}
     * @param flags Returned flags.
     * @param error Error of the request if failed.
     */
    void onNavigationMenuRetrieved(List<?> items, int flags, ConnectionError error);
}
