package com.ralvavan.dp.connection.listener.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;

import java.util.Collection;

/**
 * Listener of remote user data info callbacks.
 */
public interface RemoteUserDataInfoRetrievedListener {

    /**
     * Listener to call when remote user data info objects are retrieved.
     * @param type Remote user info type.
     * @param flags Returned Flags
     * @param orderBy Object applicable for order by.
     * @param offset Object that specify the offset.
     * @param validationError Error of validation that occurs if the retrieving has failed.
     * @param information Remote User Data Information retrieved.
     */
    void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int flags, int orderBy, int offset,
            @NonNull ConnectionError validationError, @Nullable Collection<RemoteUserDataInfo> information);
}
