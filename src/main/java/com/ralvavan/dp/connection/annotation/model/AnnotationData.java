package com.ralvavan.dp.connection.annotation.model;

import org.json.JSONObject;

/**
 * The annotation settings of the application metadata.
 */
public class AnnotationData {

    private final JSONObject _settings;

    AnnotationData(JSONObject settings) {
        _settings = settings;
    }
}
