/*
 * Declares the account events a KioskKitController reports to its listeners. Each callback passes
 * the controller that raised it, and all but one also pass a ConnectionError. The exception is the
 * two-argument onAccountFounded overload, which gives only a boolean result. Because both
 * overloads are abstract, an implementer must write both.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.Map;

/**
 * Account events that the controller sends to its registered listeners.
 */
public interface KioskKitConnectionListener {

    void onAccountLinked(KioskKitController controller, String strAuthenticationToken, ConnectionError error);

    void onAccountUnlinked(KioskKitController controller, ConnectionError error);

    void onAccountCreated(KioskKitController controller, ConnectionError error);

    void onAccountFounded(KioskKitController controller, boolean bResult);

    void onAccountFounded(KioskKitController controller, boolean bResult, ConnectionError connectionError);

    void onForgottenPasswordRequestSent(KioskKitController controller, ConnectionError error);

    void onAdvantageNumberTested(KioskKitController controller, ConnectionError error);

    /**
     * The preferences arrive as string keys mapped to string values.
     */
    void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> tabPreferences);
}
