package com.ralvavan.dp.kioskkit.service.account.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * The outcome of a connection.
 */
public interface AccountServiceConnectListener {

    void onConnect(ConnectionError error);
}
