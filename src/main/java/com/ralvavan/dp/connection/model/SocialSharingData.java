package com.ralvavan.dp.connection.model;

import org.json.JSONObject;

/**
 * The social sharing settings of the application metadata (key "socialSharing").
 */
public class SocialSharingData {

    private JSONObject _settings;

    public SocialSharingData(String metadata) {
        _settings = MetadataUtils.section(metadata, "socialSharing");
    }
}
