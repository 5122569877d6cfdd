package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.storekit.entity.StoreModel;

/**
 * Loads store models from the catalogue server.
 */
public interface StoreModelControllerInterface {

    /**
     * Loads the store model of that id, in that language (null: the server's), for the callback.
     */
    void loadStoreModel(String storeModelId, @Nullable String lang, Callback<StoreModel> callback);
}
