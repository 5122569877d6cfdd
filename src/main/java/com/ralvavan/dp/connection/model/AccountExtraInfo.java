package com.ralvavan.dp.connection.model;

/**
 * The extra account fields of the application metadata (key "accountExtraInfo").
 */
public class AccountExtraInfo {

    public AccountExtraInfo(String metadata) {
    }
}
