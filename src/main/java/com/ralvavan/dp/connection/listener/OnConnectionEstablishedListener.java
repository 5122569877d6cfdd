package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told when the connection to the server is established, or why not.
 */
public interface OnConnectionEstablishedListener {

    void onConnectionEstablished(ConnectionError error);
}
