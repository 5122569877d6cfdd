/*
 * Wraps a ConnectionError in a VolleyError so it can travel through Volley's error path;
 * RequestManager unwraps it and hands the inner error to callbacks.
 */
package com.ralvavan.dp.connection.error;

import com.android.volley.VolleyError;

/**
 * An application error carried as a Volley error.
 */
public class VolleyConnectionError extends VolleyError {

    private final ConnectionError _connectionError;

    public VolleyConnectionError(ConnectionError connectionError) {
        super(connectionError.getMessage());
        _connectionError = connectionError;
    }

    public ConnectionError getConnectionError() {
        return _connectionError;
    }
}
