package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told when the device is linked to a user account, or why not.
 */
public interface OnAccountLinkedListener {

    void onAccountLinked(ConnectionError error);
}
