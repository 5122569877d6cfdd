package com.ralvavan.dp.connection.annotation.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the annotation settings from the application metadata (key "annotation").
 */
public class AnnotationDataFactory {

    /**
     * The settings, or null when the metadata has none.
     */
    public static AnnotationData createAnnotationData(String metadata) {
        try {
            return new JSONObject(metadata).optJSONObject("annotation") == null ? null : new AnnotationData();
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
