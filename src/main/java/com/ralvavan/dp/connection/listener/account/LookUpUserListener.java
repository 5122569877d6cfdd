package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told whether an account exists for a login.
 */
public interface LookUpUserListener {

    void onLookUpUserFinished(boolean exists, ConnectionError error);
}
