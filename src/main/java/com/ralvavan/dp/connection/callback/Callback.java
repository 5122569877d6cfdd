package com.ralvavan.dp.connection.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Receives a request's result. It may be called several times: flag 0x10000 marks a result that
 * another will follow, 0x20000 that more pages are left to load.
 */
public interface Callback<T> {

    void callback(@Nullable T result, int flags, @NonNull ConnectionError error);
}
