package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.StringUtils;

import org.json.JSONObject;

/**
 * A user account (API.md "Account").
 */
public class Account {

    /**
     * How the account logs in.
     */
    public enum ConnectionType {
        AvePublishingType,
        Saml
    }

    private final String _login;
    private final String _mail;
    private final String _cryptedMail;
    private final boolean _samlConnected;

    public Account(JSONObject json) {
        _login = StringUtils.optString(json, "login");
        _mail = StringUtils.optString(json, "mail");
        _cryptedMail = StringUtils.optString(json, "cryptedMail");
        _samlConnected = json.optBoolean("samlConnected");
    }

    public String getLogin() {
        return _login;
    }

    public String getMail() {
        return _mail;
    }

    /**
     * The mail's MD5 in hex: a user id that is safe as a file name.
     */
    public String getCryptedMail() {
        return _cryptedMail;
    }

    public boolean isSamlConnected() {
        return _samlConnected;
    }
}
