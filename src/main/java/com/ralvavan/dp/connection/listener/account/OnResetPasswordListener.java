package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told when a password reset request ends.
 */
public interface OnResetPasswordListener {

    void onResetPassword(ConnectionError error);
}
