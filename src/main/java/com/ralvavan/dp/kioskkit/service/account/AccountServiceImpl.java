/*
 * Exposes account operations on top of the KioskKitController singleton, which is fetched once in
 * the constructor: linking and unlinking, account creation and lookup, SAML sign-in, password
 * reset and rights updates. Link, unlink, create and lookup share one pattern: build an anonymous
 * KioskKitConnectionListenerAbs that overrides the single event of interest, register it with the
 * controller, then start the request. The handler unregisters itself and forwards the
 * ConnectionError to the caller's listener. Rights updates instead go through a Scheduler job
 * keyed by user, and the getters read the controller's current user data directly.
 */
package com.ralvavan.dp.kioskkit.service.account;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.account.LookUpUserListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.sso.KioskKitRequireSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class AccountServiceImpl implements AccountServiceInterface {

    /**
     * Obtained from KioskKitController.getInstance; every request and every listener registration
     * in this class goes through it.
     */
    private final KioskKitController _kkController;
    /**
     * Used only to stamp the session start time after a SAML link.
     */
    private Context _context;

    public AccountServiceImpl(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public void linkDeviceWithUser(String login, String password, final OnAccountLinkedListener accountLinkedListener) {
        // Defaults the connection type to AvePublishingType, as the short lookUpUserAccount
        // overload also does.
        linkDeviceWithUser(login, password, Account.ConnectionType.AvePublishingType, accountLinkedListener);
    }

    @Override
    public void linkDeviceWithUser(String login, String password, Account.ConnectionType type, final OnAccountLinkedListener accountLinkedListener) {
        // One-shot listener: it reacts only to onAccountLinked, and every other event falls
        // through to the empty base methods.
        KioskKitConnectionListenerAbs kkConnectionListener = new KioskKitConnectionListenerAbs() {
            @Override
            public void onAccountLinked(KioskKitController controller, String strAuthenticationToken, ConnectionError error) {
                super.onAccountLinked(controller, strAuthenticationToken, error);

                // Unregisters itself on the first link result, so later link events no longer
                // reach this caller's listener.
                _kkController.removeKioskKitConnectionListener(this);

                if (accountLinkedListener != null) {

                    // Notify the listener
                    accountLinkedListener.onAccountLinked(error);
                }

            }
        };

        // Registered before the request starts, so a reply that comes back at once still finds the
        // listener.
        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        _kkController.linkDeviceWithUser(login, password, type);
    }

    @Override
    public void linkDeviceWithUserForSamlConnection(String samlXHTMLResponse, final OnAccountLinkedListener accountLinkedListener) {
        KioskKitConnectionListenerAbs kkConnectionListener = new KioskKitConnectionListenerAbs() {
            @Override
            public void onAccountLinked(KioskKitController controller, String strAuthenticationToken, ConnectionError error) {
                super.onAccountLinked(controller, strAuthenticationToken, error);

                _kkController.removeKioskKitConnectionListener(this);

                // Unlike the login/password path, a SAML link stamps the session start time; this
                // is skipped when there is no session data.
                if (_kkController.getSessionData() != null)
                    _kkController.getSessionData().setStartTime(System.currentTimeMillis(), _context);

                if (accountLinkedListener != null) {
                    // Notify the listener
                    accountLinkedListener.onAccountLinked(error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        _kkController.linkDeviceWithUserForSamlConnection(samlXHTMLResponse);
    }

    @Override
    public void createAccount(String login, String password, final OnAccountCreationListener onAccountCreationListener) {
        KioskKitConnectionListenerAbs kkConnectionListener = new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountCreated(KioskKitController controller, ConnectionError error) {
                super.onAccountCreated(controller, error);

                _kkController.removeKioskKitConnectionListener(this);

                if (onAccountCreationListener != null) {
                    // Notify the listener
                    onAccountCreationListener.onAccountCreationFinished(error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        // Passes no extra keys and a fixed false; the overload below forwards the caller's
        // dictionary and linkDevice value instead.
        _kkController.createUserAccount(login, password, false);
    }

    @Override
    public void createAccount(String login, String password, Map<String, Object> dicoKeys, boolean linkDevice, final OnAccountCreationListener accountCreationListener) {
        KioskKitConnectionListenerAbs kkConnectionListener = new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountCreated(KioskKitController controller, ConnectionError error) {
                super.onAccountCreated(controller, error);

                _kkController.removeKioskKitConnectionListener(this);

                if (accountCreationListener != null) {
                    // Notify the listener
                    accountCreationListener.onAccountCreationFinished(error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        // The connection type is always AvePublishingType here, whatever account is being created.
        _kkController.createUserAccount(login, Account.ConnectionType.AvePublishingType, password, dicoKeys, linkDevice);
    }

    @Override
    public void lookUpUserAccount(String login, final LookUpUserListener lookUpAccountListener) {
        lookUpUserAccount(login, Account.ConnectionType.AvePublishingType, lookUpAccountListener);
    }

    @Override
    public void lookUpUserAccount(String login, Account.ConnectionType type, final LookUpUserListener lookUpAccountListener) {

        KioskKitConnectionListenerAbs kkConnectionListener = new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountFounded(KioskKitController controller, boolean bResult, ConnectionError error) {
                super.onAccountFounded(controller, bResult);

                _kkController.removeKioskKitConnectionListener(this);

                // bResult tells whether the login was found; the caller receives it together with
                // the error.
                if (lookUpAccountListener != null) {
                    // Notify the listener
                    lookUpAccountListener.onLookUpUserFinished(bResult, error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        _kkController.lookUpUserAccount(login, type);
    }


    @Override
    public void unlinkDeviceWithUser(final OnAccountUnlinkedListener onAccountUnlinkedListener) {

        KioskKitConnectionListenerAbs kkConnectionListener = new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
                super.onAccountUnlinked(controller, error);

                _kkController.removeKioskKitConnectionListener(this);

                // Stops the session timer once unlinked, whatever the error; this is skipped when
                // there is no session data.
                if (_kkController.getSessionData() != null)
                    _kkController.getSessionData().cancelTimer();

                if (onAccountUnlinkedListener != null) {
                    // Notify the listener
                    onAccountUnlinkedListener.onAccountUnlinked(error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        _kkController.unlinkDeviceWithUser();
    }

    /**
     * Scheduler shared by every updateUserRights call on this instance; its results are typed
     * List<Void> because the job delivers no data.
     */
    Scheduler<Callback<Void>, List<Void>> _updateRightsScheduler = new Scheduler<>();

    @Override
    public void updateUserRights(int flags, Callback<Void> callback) {
        // Joins the literal and the user's crypted id, so "updateUserRight" and "a1b2" give
        // "updateUserRight a1b2" and the id differs per user. getCryptedUserId needs user data
        // with an account present.
        String taskId = getTaskId("updateUserRight", getCryptedUserId());

        // The job binds the task id and flags: runWS makes the network call, and runDB is left
        // empty.
        Scheduler<Callback<Void>, List<Void>>.Job job = _updateRightsScheduler.new Job(taskId, flags) {
            @Override
            public void runWS(final int flagsToNotify) {
                // The caller is notified through cacheAndNotify once the rights are updated.
                _kkController.requestUpdateUserRights(new KioskKitUpdateUserRightsListener() {
                    @Override
                    public void onUserRightsUpdated(boolean success) {
                        // Maps the boolean outcome to an error: true gives NO_ERROR and false
                        // gives an UnknownError with a fixed message. There is no result object,
                        // hence the null.
                        cacheAndNotify(null, flagsToNotify, success ? ConnectionError.NO_ERROR
                                : new ConnectionError(ConnectionError.ConnectionErrorType.UnknownError, "updateUserRights : rights not updated"));
                    }
                });
            }

            @Override
            public void runDB(int flagsToNotify) {
                //no db call for this call
            }

            @Override
            public void notifyCB(Callback<Void> callback, List<Void> results, int flagsNotified, @NonNull  ConnectionError error) {
                // Forwards only the flags and the error; the results list is ignored and the
                // callback receives null.
                callback.callback(null, flagsNotified, error);
            }
        };

        // An update, not a read to keep: every call asks the server again.
        _updateRightsScheduler.clearRequestsCache();
        _updateRightsScheduler.schedule(taskId,flags, job, callback);
    }

    @Override
    public boolean isLinked() {
        boolean toReturn = false;

        // Reports false when the controller has no user data yet, instead of failing.
        if (_kkController.getUserData() != null) {
            toReturn = _kkController.getUserData().isLinked();
        }

        return toReturn;
    }

    @Override
    public String getUsername() {
        return _kkController.getLinkedLogin();
    }

    @Override
    public String getUserEmail() {
        // Unlike isLinked, this method and getCryptedUserId and isSamlConnected read the user data
        // and its account without null checks, so both must be present.
        return _kkController.getUserData().getAccount().getMail();
    }

    @Override
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }


    private String getTaskId(Object... objItems) {
        // Joins the items with a single space between them.
        return StringUtils.join(objItems," ");
    }

    @Override
    public String getSamlEntityId() {
        // Returns null when the controller holds no identity provider data.
        return _kkController.getIdentityProviderData() != null ? _kkController.getIdentityProviderData().getEntityId() : null;
    }

    @Override
    public UserData getUserData() {
        return _kkController.getUserData();
    }

    @Override
    public boolean isSamlConnected() {
        return _kkController.getUserData().getAccount().isSamlConnected();
    }

    @Override
    public void retrieveDataForSamlAuthentication(String entityId, final AccountDataForSamlAuthenticationListener listener) {

        // No self-removing listener here: the callback is handed straight to the request, and a
        // null listener simply drops the XHTML form.
        _kkController.requireSamlAuthentication(entityId, new KioskKitRequireSamlAuthenticationListener() {
            @Override
            public void onXhtmlFormReceived(String xhtmlForm, ConnectionError error) {

                if (listener != null) {
                    listener.onDataForSamlAuthenticationReceived(xhtmlForm, error);
                }
            }
        });
    }

    @Override
    public void connect(final AccountServiceConnectListener connectListener) {
        _kkController.connect(new OnConnectionEstablishedListener() {

            @Override
            public void onConnectionEstablished(ConnectionError error) {
                // connectListener is called without a null check, so it must be non-null.
                connectListener.onConnect(error);
            }
        });
    }

    @Override
    public boolean isConnected() {
        return _kkController.isConnected();
    }

    @Override
    public void resetPassword(String mail, final OnResetPasswordListener onPasswordResetListener){
        // Touch input stays locked for the whole request and is unlocked in the reply before the
        // caller is notified, so the caller's handler runs with touch already restored.
        TouchLocker.getInstance().lock();
        _kkController.resetUserPassword(mail, new OnResetPasswordListener() {
            @Override
            public void onResetPassword(ConnectionError connectionError) {
                TouchLocker.getInstance().unlock();
                if(onPasswordResetListener != null)
                    onPasswordResetListener.onResetPassword(connectionError);
            }
        });
    }

    /**
     * No-op implementations of the connection events, so each one-shot listener above overrides
     * only the event it waits for. Being an inner class, each instance is tied to an
     * AccountServiceImpl.
     */
    public abstract class KioskKitConnectionListenerAbs implements KioskKitConnectionListener {

        @Override
        public void onAccountLinked(KioskKitController controller, String strAuthenticationToken, ConnectionError error) {

        }

        @Override
        public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {

        }

        @Override
        public void onAccountCreated(KioskKitController controller, ConnectionError error) {

        }

        @Override
        public void onAccountFounded(KioskKitController controller, boolean bResult) {

        }

        @Override
        public void onAccountFounded(KioskKitController controller, boolean bResult, ConnectionError connectionError) {

        }

        @Override
        public void onForgottenPasswordRequestSent(KioskKitController controller, ConnectionError error) {

        }

        @Override
        public void onAdvantageNumberTested(KioskKitController controller, ConnectionError error) {

        }

        @Override
        public void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> tabPreferences) {

        }
    }
}
