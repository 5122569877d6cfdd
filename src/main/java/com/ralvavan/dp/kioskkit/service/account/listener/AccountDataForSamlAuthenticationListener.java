package com.ralvavan.dp.kioskkit.service.account.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * The SAML form to show the user.
 */
public interface AccountDataForSamlAuthenticationListener {

    void onDataForSamlAuthenticationReceived(String xhtmlForm, ConnectionError error);
}
