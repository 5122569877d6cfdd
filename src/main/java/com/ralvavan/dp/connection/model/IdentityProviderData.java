package com.ralvavan.dp.connection.model;

/**
 * The SAML identity provider the user logs in with (stored as JSON by Gson).
 */
public class IdentityProviderData {

    private String _entityId;

    public IdentityProviderData(String entityId) {
        _entityId = entityId;
    }

    public String getEntityId() {
        return _entityId;
    }
}
