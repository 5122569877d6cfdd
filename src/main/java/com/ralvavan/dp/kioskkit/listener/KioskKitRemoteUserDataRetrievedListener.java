package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;

import java.util.Collection;

/**
 * The error parameter is declared non-null and must always be passed, while the collection may be
 * null. Implementations should check the collection before using it.
 */
public interface KioskKitRemoteUserDataRetrievedListener {

    /**
     * Called when RemoteUserData are got
     *
     * @param type      The type of RemoteUserData collection
     * @param offset    Offset used for this request
     * @param limit     Limit used for this request
     * @param flags     The output flags (0x20000: more to load)
     * @param error     The error
     * @param remoteUserDataCollection The received RemoteUserData objects
     */
    void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, int flags, @NonNull ConnectionError error, @Nullable Collection<RemoteUserData> remoteUserDataCollection);
}
