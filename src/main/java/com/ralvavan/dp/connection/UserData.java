package com.ralvavan.dp.connection;

import com.ralvavan.dp.connection.model.Account;

import org.json.JSONObject;

/**
 * The device's user as the server describes it (API.md "UserData"): linked or not, and the account.
 */
public class UserData {

    private final boolean _linked;
    private final Account _account;

    public UserData(JSONObject json) {
        _linked = json.optBoolean("linked");
        JSONObject account = json.optJSONObject("account");
        _account = account == null ? null : new Account(account);
    }

    public boolean isLinked() {
        return _linked;
    }

    public Account getAccount() {
        return _account;
    }
}
