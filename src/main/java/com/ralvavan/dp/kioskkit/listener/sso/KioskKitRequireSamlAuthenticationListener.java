package com.ralvavan.dp.kioskkit.listener.sso;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * The SAML authentication form of an identity provider.
 */
public interface KioskKitRequireSamlAuthenticationListener {

    void onXhtmlFormReceived(String xhtmlForm, ConnectionError error);
}
