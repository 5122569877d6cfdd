/*
 * Walks one fresh account through the account service in a fixed order: create, look up, link with
 * a wrong and then a right password, pick up rights acquired on a second device, reset the
 * password, link through SAML, and unlink. Outcome serves as every listener and records the last
 * error, found flag and form. await blocks until error is set, so each call needs its own Outcome,
 * and each callback must pass a non-null error even on success. rights() reads issue ids straight
 * from the saved user data instead of going through the service.
 */
package com.ralvavan.dp.kioskkit.service;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.LookUpUserListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.test.Answers;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The account service against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    /** What the account listeners received. */
    private static class Outcome implements OnAccountCreationListener, LookUpUserListener, OnAccountLinkedListener,
            OnAccountUnlinkedListener, OnResetPasswordListener, AccountDataForSamlAuthenticationListener {
        ConnectionError error;
        boolean found;
        String form;

        public void onAccountCreationFinished(ConnectionError error) {
            this.error = error;
        }

        public void onLookUpUserFinished(boolean found, ConnectionError error) {
            this.found = found;
            this.error = error;
        }

        public void onAccountLinked(ConnectionError error) {
            this.error = error;
        }

        public void onAccountUnlinked(ConnectionError error) {
            this.error = error;
        }

        public void onResetPassword(ConnectionError error) {
            this.error = error;
        }

        public void onDataForSamlAuthenticationReceived(String xhtmlForm, ConnectionError error) {
            form = xhtmlForm;
            this.error = error;
        }

        Outcome await() {
            Screen.waitFor(new Screen.Condition() {
                public boolean holds() {
                    return error != null;
                }
            });
            return this;
        }

        boolean success() {
            return ConnectionError.isSuccess(await().error);
        }
    }

    /** The rights (issue ids) that the device keeps in its user data. */
    private static String rights() {
        String userData = RuntimeEnvironment.getApplication().getSharedPreferences("KioskKitPref", 0).getString("UserData", "");
        // The greedy leading ".*" picks the last "rights" array, so {"a":1,"rights":["i1"],"b":2}
        // becomes ["i1"]. With no match the whole stored string comes back unchanged, and the
        // equality checks then fail.
        return userData.replaceAll(".*\"rights\":(\\[[^]]*]).*", "$1");
    }

    @Test
    public void createLookUpLinkRightsResetSamlAndUnlink() {
        Catalog.start();
        AccountServiceInterface service = StoreKitApplication.getInstance().getKioskKitServiceFactory().getAccountService();
        // nanoTime gives a new login on each run, so creation does not collide with an account
        // made by an earlier run.
        String login = "new" + System.nanoTime() + "@example.com";

        Outcome created = new Outcome();
        service.createAccount(login, "pw", created);
        assertTrue(created.success());
        // Creating an account does not link this device.
        assertFalse(service.isLinked());

        Outcome lookUp = new Outcome();
        service.lookUpUserAccount(login, lookUp);
        assertTrue(lookUp.success() && lookUp.found);
        Outcome unknown = new Outcome();
        service.lookUpUserAccount("nobody@example.com", unknown);
        // For an unknown user only the found flag is checked, not whether the call succeeded.
        assertFalse(unknown.await().found);

        Outcome wrongPassword = new Outcome();
        service.linkDeviceWithUser(login, "wrong", wrongPassword);
        assertFalse(wrongPassword.success());
        assertFalse(service.isLinked());
        Outcome linked = new Outcome();
        service.linkDeviceWithUser(login, "pw", linked);
        assertTrue(linked.success());
        assertTrue(service.isLinked());
        assertEquals(login, service.getUsername());
        assertEquals(login, service.getUserEmail());
        // Once linked, the service exposes the login as both name and email, and a crypted id of
        // 32 characters.
        assertEquals(32, service.getCryptedUserId().length());
        assertFalse(service.isSamlConnected());

        // Issues acquired on another device of the same user reach this one at each rights update.
        String otherDevice = Catalog.post("account/link", "{\"login\":\"" + login + "\",\"password\":\"pw\"}").optString("token");
        // The second token acquires i1 directly at the catalogue, so this device learns of it only
        // through updateUserRights.
        Catalog.post("issues/i1/acquire", "{\"token\":\"" + otherDevice + "\"}");
        Answers<Void> rights = new Answers<>();
        service.updateUserRights(0x2, rights);
        assertTrue(ConnectionError.isSuccess(rights.lastError()));
        assertEquals("[\"i1\"]", rights());
        Catalog.post("issues/i3/acquire", "{\"token\":\"" + otherDevice + "\"}");
        Answers<Void> again = new Answers<>();
        service.updateUserRights(0x2, again);
        assertTrue(ConnectionError.isSuccess(again.lastError()));
        // A second update adds i3 after i1 and keeps the rights already stored.
        assertEquals("[\"i1\",\"i3\"]", rights());

        Outcome reset = new Outcome();
        service.resetPassword(login, reset);
        assertTrue(reset.success());
        Outcome resetUnknown = new Outcome();
        service.resetPassword("nobody@example.com", resetUnknown);
        // Reset fails for an address that has no account.
        assertFalse(resetUnknown.success());

        Outcome form = new Outcome();
        service.retrieveDataForSamlAuthentication("idp.example", form);
        // The form request must come first: the SAML link below is given an HTML page holding only
        // the login, yet it ends with the entity id named here.
        assertTrue(form.success() && form.form.contains("idp.example"));
        Outcome saml = new Outcome();
        service.linkDeviceWithUserForSamlConnection("<html><body>login=" + login + "</body></html>", saml);
        assertTrue(saml.success());
        assertTrue(service.isSamlConnected());
        assertEquals("idp.example", service.getSamlEntityId());

        Outcome unlinked = new Outcome();
        service.unlinkDeviceWithUser(unlinked);
        assertTrue(unlinked.success());
        // Unlinking clears the linked state set above.
        assertFalse(service.isLinked());
    }
}
