package com.ralvavan.dp.connection.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a section of the application metadata JSON.
 */
class MetadataUtils {

    /**
     * The object under key, or an empty one when the metadata or the key is missing.
     */
    static JSONObject section(String metadata, String key) {
        try {
            JSONObject section = new JSONObject(metadata).optJSONObject(key);
            return section == null ? new JSONObject() : section;
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
