package com.ralvavan.dp.connection.model;

import org.json.JSONObject;

/**
 * The extra account fields of the application metadata (key "accountExtraInfo").
 */
public class AccountExtraInfo {

    private JSONObject _fields;

    public AccountExtraInfo(String metadata) {
        _fields = MetadataUtils.section(metadata, "accountExtraInfo");
    }
}
