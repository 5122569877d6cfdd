/*
 * Declares the account operations of the kiosk. They cover linking this device to a user by login
 * and password or by a SAML response, creating and looking up accounts, unlinking, refreshing
 * rights and resetting a password. Getters read the current account state. Operations that reach a
 * server return void and report through a listener or a Callback; the state getters return their
 * value directly.
 */
package com.ralvavan.dp.kioskkit.service.account.interfaces;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.listener.account.LookUpUserListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;

import java.util.Map;

/**
 * The user's account: link, create, look up, unlink, rights, password and the account state.
 */
public interface AccountServiceInterface {

    void linkDeviceWithUser(String login, String password, OnAccountLinkedListener accountLinkedListener);

    /**
     * Same as the overload above, but it also names the Account.ConnectionType of the login.
     */
    void linkDeviceWithUser(String login, String password, Account.ConnectionType type, OnAccountLinkedListener accountLinkedListener);

    /**
     * Takes the XHTML response of a SAML exchange in place of a login and password.
     */
    void linkDeviceWithUserForSamlConnection(String samlXHTMLResponse, OnAccountLinkedListener accountLinkedListener);

    void createAccount(String login, String password, OnAccountCreationListener onAccountCreationListener);

    /**
     * dicoKeys carries extra account fields; linkDevice chooses whether the new account is also
     * linked to this device.
     */
    void createAccount(String login, String password, Map<String, Object> dicoKeys, boolean linkDevice, OnAccountCreationListener accountCreationListener);

    void lookUpUserAccount(String login, LookUpUserListener lookUpAccountListener);

    void lookUpUserAccount(String login, Account.ConnectionType type, LookUpUserListener lookUpAccountListener);

    void unlinkDeviceWithUser(OnAccountUnlinkedListener onAccountUnlinkedListener);

    /**
     * Callback<Void> carries no result value, only the outcome.
     */
    void updateUserRights(int flags, Callback<Void> callback);

    boolean isLinked();

    String getUsername();

    String getUserEmail();

    String getCryptedUserId();

    String getSamlEntityId();

    UserData getUserData();

    boolean isSamlConnected();

    /**
     * entityId names the SAML entity; the listener receives the XHTML form or a ConnectionError.
     */
    void retrieveDataForSamlAuthentication(String entityId, AccountDataForSamlAuthenticationListener listener);

    /**
     * The outcome arrives as a ConnectionError through the listener, while isConnected below reads
     * the state synchronously.
     */
    void connect(AccountServiceConnectListener connectListener);

    boolean isConnected();

    void resetPassword(String mail, OnResetPasswordListener onPasswordResetListener);
}
