package com.ralvavan.dp.connection.education.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the education settings from the application metadata (key "education").
 */
public class EducationDataFactory {

    /**
     * The settings, or null when the metadata has none.
     */
    public static EducationData createEducationData(String metadata) {
        try {
            return new JSONObject(metadata).optJSONObject("education") == null ? null : new EducationData();
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
