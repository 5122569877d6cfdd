/*
 * Fetches a store model by id through the shared connection manager. It turns the answer's
 * storeModel object into a StoreModel for the caller's callback, passing the flags and error on
 * unchanged.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.StoreModel;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Loads a store model with GET storemodels/&lt;id&gt;.
 */
public class StoreModelControllerImpl implements StoreModelControllerInterface {

    /**
     * Used to reach the connection manager instance on each load.
     */
    protected Context _context;

    public StoreModelControllerImpl(Context context) {
        _context = context;
    }

    @Override
    public void loadStoreModel(String storeModelId, @Nullable String lang, final Callback<StoreModel> callback) {
        // The id is URI-encoded so that slashes or spaces stay inside one path segment; a null
        // language passes no parameter map.
        ConnectionManager.getInstance(_context).get("storemodels/" + Uri.encode(storeModelId),
                lang == null ? null : Collections.singletonMap("lang", lang), this, new Callback<JSONObject>() {
                    @Override
                    public void callback(@Nullable JSONObject result, int flags, @NonNull ConnectionError error) {
                        // A missing answer or a missing storeModel key gives null, still passed on
                        // with the flags and error.
                        JSONObject storeModel = result == null ? null : result.optJSONObject("storeModel");
                        callback.callback(storeModel == null ? null : new StoreModel(storeModel), flags, error);
                    }
                });
    }
}
