/*
 * Keeps a local cache of catalogue data and relays account events for a singleton shared per
 * application context. Remote calls build a query map with params and fields, or a JSON body with
 * body, and send it through the ConnectionManager. Their callbacks pull arrays out of the answer
 * with list, turn each object into a map with toMap, and hand it to a store method. That method
 * writes into the id-keyed maps under the instance lock and returns the model objects that the
 * listener then receives. Local reads filter the same maps and cut a page. The user data JSON in
 * SharedPreferences decides which stored issues count as acquired, and it is rewritten when the
 * device is linked or unlinked, when rights are updated, and when a free issue is acquired.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvavan.appstore.AppStore;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.product.ProductType;
import com.ralvavan.dp.connection.model.query.CategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.product.ProductsBySku;
import com.ralvavan.dp.kioskkit.listener.sso.KioskKitRequireSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.listener.subscription.AllUserSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.subscription.TitleSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.title.CallbackTitlesPaginated;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The kiosk's data. The get... and ...FromDatabase reads answer from the local store: what the
 * catalogue server answered earlier in the run, kept by id. The request... calls ask the server
 * (through the ConnectionManager) and answer on the listener they are given. The user's state (user
 * data, favourites) is kept in SharedPreferences; account events go to the registered
 * KioskKitConnectionListeners.
 */
public class KioskKitController {

    /**
     * The preferences file holds the user data as one JSON string under USER_DATA_KEY and the
     * favourite title ids as a string set under FAVORITE_TITLES_KEY.
     */
    private static final String PREFS = "KioskKitPref";
    private static final String USER_DATA_KEY = "UserData";
    private static final String FAVORITE_TITLES_KEY = "FavoriteTitles";
    /**
     * This bit is ORed into the flags handed to paginated listeners by more(), and
     * getAllReadingHistoryFromDatabase answers it too, so listeners test this bit rather than
     * reading the whole flags value.
     */
    private static final int MORE_TO_LOAD = 0x20000;
    /**
     * Only toMap uses this Gson instance; Gson instances are thread-safe, so callbacks on any
     * thread can share it.
     */
    private static final Gson GSON = new Gson();

    /**
     * getInstance replaces this whenever it is asked with a different application context, and the
     * stores start empty again.
     */
    private static KioskKitController _instance;

    private final Context _context;
    private final ConnectionManager _connectionManager;
    private final SharedPreferences _prefs;
    /**
     * Only getAllReadingHistoryFromDatabase uses this handler, to defer its answer to the main
     * thread.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor rather than the instance lock, so registering a listener never
     * waits on a store or a local read.
     */
    private final List<KioskKitConnectionListener> _connectionListeners = new ArrayList<>();

    /**
     * The five stores are keyed by id and read and written only under the instance lock.
     * LinkedHashMap keeps the order in which keys were first stored; putting an existing key again
     * replaces the value but keeps its old position, so unsorted local reads answer in first-seen
     * order.
     */
    private final Map<String, Issue> _issues = new LinkedHashMap<>();
    private final Map<String, Title> _titles = new LinkedHashMap<>();
    private final Map<String, Category> _categories = new LinkedHashMap<>();
    private final Map<String, Product> _products = new LinkedHashMap<>();
    /**
     * Keyed by the RemoteUserData key. Only requestAllRemoteUserData with the READING_HISTORY type
     * fills it; clearIssues and deleteRemoteUserDataByKeys empty it.
     */
    private final Map<String, ReadingHistoryEntry> _readingHistory = new LinkedHashMap<>();

    /**
     * Holds the outcome of the last connect answer only; it stays false until one arrives.
     */
    private boolean _connected;
    /**
     * Remembered by requireSamlAuthentication so that a later SAML link can record the identity
     * provider. It is null if no form was requested, and each new request overwrites it.
     */
    private String _samlEntityId;

    private KioskKitController(Context context) {
        // The application context is kept so the singleton does not hold an activity, and
        // getInstance compares against exactly this object.
        _context = context.getApplicationContext();
        _connectionManager = ConnectionManager.getInstance(_context);
        _prefs = _context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The instance of the running application (a new application, as in each test, gets a new one).
     */
    public static synchronized KioskKitController getInstance(Context context) {
        // Compared by identity, so a new Application object, as a test creates, gets a fresh
        // controller with empty stores.
        if (_instance == null || _instance._context != context.getApplicationContext()) {
            _instance = new KioskKitController(context);
        }
        return _instance;
    }

    // ------------------------------------------------------------------------------------------
    // Account

    public void addKioskKitConnectionListener(KioskKitConnectionListener listener) {
        synchronized (_connectionListeners) {
            // No duplicate check: a listener added twice is told twice, and one remove call drops
            // only one of the two entries.
            _connectionListeners.add(listener);
        }
    }

    public void removeKioskKitConnectionListener(KioskKitConnectionListener listener) {
        synchronized (_connectionListeners) {
            _connectionListeners.remove(listener);
        }
    }

    /**
     * A copy, since listeners remove themselves while they are told.
     */
    private List<KioskKitConnectionListener> getConnectionListeners() {
        synchronized (_connectionListeners) {
            return new ArrayList<>(_connectionListeners);
        }
    }

    public void linkDeviceWithUser(String login, String password, Account.ConnectionType type) {
        // The connection type goes as its enum constant name, for example "AvePublishingType".
        link("account/link", body("login", login, "password", password, "connectionType", type.name()), false);
    }

    public void linkDeviceWithUserForSamlConnection(String samlXHTMLResponse) {
        // Passing true makes link record the identity provider from _samlEntityId once a token
        // comes back.
        link("account/saml/link", body("samlResponse", samlXHTMLResponse), true);
    }

    private void link(String path, JSONObject body, final boolean saml) {
        _connectionManager.post(path, body, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // setUser stores state only when the answer carries a token; the listeners below
                // are told on every answer, failures included, with the token or null.
                String token = setUser(result);
                // Identity provider data is set only for a SAML link that produced a token; a
                // plain link leaves whatever was set before.
                if (token != null && saml) {
                    ConnectionHelper.getInstance(_context).setIdentityProviderData(new IdentityProviderData(_samlEntityId));
                }
                for (KioskKitConnectionListener listener : getConnectionListeners()) {
                    listener.onAccountLinked(KioskKitController.this, token, error);
                }
            }
        });
    }

    /**
     * Keeps the token and the user data of an answer that links the device; the issues and the
     * reading history kept so far belonged to the previous user. Answers the token, or null.
     */
    private String setUser(JSONObject result) {
        // The token found here decides everything below; without one nothing kept on the device
        // changes.
        String token = StringUtils.optString(result, "token");
        if (token != null) {
            // The ConnectionManager gets the token first, so requests made after this answer go
            // out as the new user.
            _connectionManager.setUserToken(token);
            // The whole userData object replaces what was kept, including any rights added on the
            // device by keepRight.
            _prefs.edit().putString(USER_DATA_KEY, String.valueOf(result.optJSONObject("userData"))).apply();
            // Issues already stored carry acquired flags computed from the previous user's rights,
            // so they are dropped and must be fetched again to be flagged for the new user.
            clearIssues();
        }
        return token;
    }

    public void createUserAccount(String login, String password, boolean linkDevice) {
        createUserAccount(login, Account.ConnectionType.AvePublishingType, password, null, linkDevice);
    }

    public void createUserAccount(String login, Account.ConnectionType type, String password, Map<String, Object> dicoKeys, boolean linkDevice) {
        // The Boolean linkDevice is autoboxed into the body. A null dicoKeys gives a null "extra",
        // and org.json's put removes a key whose value is null, so the field is left out.
        JSONObject body = body("login", login, "password", password, "connectionType", type.name(), "linkDevice", linkDevice,
                "extra", dicoKeys == null ? null : new JSONObject(dicoKeys));
        _connectionManager.post("account/create", body, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // The user changes only if the answer has a token; otherwise the device stays as
                // it was, and the listeners still hear onAccountCreated with the error.
                setUser(result);
                for (KioskKitConnectionListener listener : getConnectionListeners()) {
                    listener.onAccountCreated(KioskKitController.this, error);
                }
            }
        });
    }

    public void lookUpUserAccount(String login, Account.ConnectionType type) {
        _connectionManager.post("account/lookup", body("login", login, "connectionType", type.name()), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // A failed lookup also reports false, so listeners must check the error to tell
                // "no such account" from "no answer".
                boolean exists = result != null && result.optBoolean("exists");
                for (KioskKitConnectionListener listener : getConnectionListeners()) {
                    listener.onAccountFounded(KioskKitController.this, exists, error);
                }
            }
        });
    }

    public void unlinkDeviceWithUser() {
        _connectionManager.post("account/unlink", new JSONObject(), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // Local state is cleared only on success; after a failed unlink the device keeps
                // its token, user data and cached issues.
                if (ConnectionError.isSuccess(error)) {
                    _connectionManager.setUserToken(null);
                    _prefs.edit().remove(USER_DATA_KEY).apply();
                    // This undoes the identity provider data that a SAML link sets.
                    ConnectionHelper.getInstance(_context).setIdentityProviderData(null);
                    clearIssues();
                }
                for (KioskKitConnectionListener listener : getConnectionListeners()) {
                    listener.onAccountUnlinked(KioskKitController.this, error);
                }
            }
        });
    }

    /**
     * The device's user: the linked one, or an anonymous user (not linked, an account without mail).
     */
    public UserData getUserData() {
        try {
            // With nothing stored, the default describes an anonymous user, so a fresh install
            // yields {"linked":false,"account":{}} after the next step.
            JSONObject userData = new JSONObject(_prefs.getString(USER_DATA_KEY, "{\"linked\":false}"));
            // An account object is always present, so an anonymous user has an empty account
            // rather than none.
            if (!userData.has("account")) {
                userData.put("account", new JSONObject());
            }
            return new UserData(userData);
        } catch (JSONException e) {
            // Stored user data that cannot be parsed surfaces as an unchecked exception instead of
            // a silent anonymous user.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A list of the user data kept (such as "rights" or "subscriptions"), empty when none.
     */
    private Set<String> getUserDataSet(String key) {
        // A HashSet: duplicate entries collapse and the stored order is lost, so callers must not
        // rely on order.
        Set<String> values = new HashSet<>();
        try {
            // With no user data kept, the "{}" default has no array under the key, and the loop
            // yields an empty set.
            JSONArray array = new JSONObject(_prefs.getString(USER_DATA_KEY, "{}")).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public String getLinkedLogin() {
        UserData userData = getUserData();
        // Answers the login only for a linked user; an anonymous user gets null even though
        // getUserData gives it an account.
        return userData.isLinked() ? userData.getAccount().getLogin() : null;
    }

    public SessionData getSessionData() {
        return ConnectionHelper.getInstance(_context).getApplicationData().getSessionData();
    }

    public IdentityProviderData getIdentityProviderData() {
        return ConnectionHelper.getInstance(_context).getApplicationData().getIdentityProviderData();
    }

    public boolean isConnected() {
        return _connected;
    }

    public void connect(final OnConnectionEstablishedListener listener) {
        _connectionManager.connect(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEstablished(ConnectionError error) {
                // Set before the listener is called, so the listener can already read the new
                // value through isConnected.
                _connected = ConnectionError.isSuccess(error);
                // The listener is optional; connect can be called only to update isConnected.
                if (listener != null) {
                    listener.onConnectionEstablished(error);
                }
            }
        });
    }

    public void requestUpdateUserRights(final KioskKitUpdateUserRightsListener listener) {
        _connectionManager.get("account/rights", null, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                JSONObject userData = result == null ? null : result.optJSONObject("userData");
                if (userData != null) {
                    // The server's userData replaces what was kept, including rights added on the
                    // device by keepRight. Issues already stored keep the acquired flag they got
                    // when stored, because storeIssues applies rights only while storing.
                    _prefs.edit().putString(USER_DATA_KEY, userData.toString()).apply();
                }
                // True means new user data was kept, and false covers both a failed request and an
                // answer without userData; the listener must not be null.
                listener.onUserRightsUpdated(userData != null);
            }
        });
    }

    public void requireSamlAuthentication(String entityId, final KioskKitRequireSamlAuthenticationListener listener) {
        // Set before the request is sent, so a SAML link started after this call uses the entity
        // id even if the form answer fails.
        _samlEntityId = entityId;
        _connectionManager.post("account/saml/form", body("entityId", entityId), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                listener.onXhtmlFormReceived(StringUtils.optString(result, "form"), error);
            }
        });
    }

    public void resetUserPassword(String mail, final OnResetPasswordListener listener) {
        _connectionManager.post("account/reset", body("mail", mail), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                listener.onResetPassword(error);
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Categories

    public synchronized Category getCategoryWithIdFromDatabase(String categoryId) {
        // Null when the category was never stored during this run.
        return _categories.get(categoryId);
    }

    public synchronized List<Category> getCategoriesWithIds(Collection<String> categoryIds) {
        return byIds(_categories, categoryIds);
    }

    public List<Category> getAllRootCategories(int limit, int offset) {
        // Root categories are those whose parent id is null.
        return getSubcategoriesForCategoryFromDatabase(null, limit, offset);
    }

    public synchronized List<Category> getSubcategoriesForCategoryFromDatabase(String categoryId, int limit, int offset) {
        List<Category> categories = new ArrayList<>();
        for (Category category : _categories.values()) {
            // TextUtils.equals treats two nulls as equal, so a null categoryId matches exactly the
            // categories with no parent.
            if (TextUtils.equals(categoryId, category.getParentId())) {
                categories.add(category);
            }
        }
        // For example, 7 matches with offset 5 and limit 10 give the last 2; a negative limit
        // gives everything from the offset on.
        return page(categories, offset, limit);
    }

    public synchronized List<Category> performLocalCategorySearchWithTerm(String term) {
        List<Category> categories = new ArrayList<>();
        for (Category category : _categories.values()) {
            // The match ignores case and checks both name and description; a null term matches
            // nothing.
            if (contains(category.getName(), term) || contains(category.getDescription(), term)) {
                categories.add(category);
            }
        }
        return categories;
    }

    public void requestCategoryByID(String categoryId, final KioskKitCategoryListener listener) {
        _connectionManager.get("categories/" + categoryId, null, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                JSONObject category = result == null ? null : result.optJSONObject("category");
                // The single category is stored first, and the stored object is what the listener
                // gets; with no "category" in the answer, the listener gets null and the error.
                listener.onRequestCategoryByIdGot(category == null ? null : storeCategories(Collections.singletonList(category)).get(0), error);
            }
        });
    }

    public void requestCategoriesByIDs(List<String> categoryIds, KioskKitCategoriesListener listener) {
        // Ids are sent comma-separated, so ["a","b"] becomes ids=a,b.
        requestCategories("categories", params("ids", TextUtils.join(",", categoryIds)), listener);
    }

    public void requestAllCategories(int offset, int limit, KioskKitCategoriesListener listener) {
        // A negative offset is sent as 0; the limit goes as given.
        requestCategories("categories", params("offset", Math.max(offset, 0), "limit", limit), listener);
    }

    public void requestCategoriesForNavigationMenu(KioskKitCategoriesListener listener) {
        requestCategories("categories", params("menu", true), listener);
    }

    private void requestCategories(String path, Map<String, String> params, final KioskKitCategoriesListener listener) {
        _connectionManager.get(path, params, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // A failed request reaches only onError. Otherwise the categories are stored and
                // the flags carry the more-to-load bit when the answer sets moreToLoad.
                if (result == null) {
                    listener.onError(flags, error);
                } else {
                    listener.onRequestCategoriesGot(storeCategories(list(result, "categories")), flags | more(result), error);
                }
            }
        });
    }

    public void requestCategoriesWithSearchTerm(final String term, Map<String, Object> issueFields, final KioskKitCategoriesSearchListener listener) {
        _connectionManager.get("categories/search", fields(params("q", term), issueFields), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // When the request fails, list() gives an empty list, so the listener receives no
                // categories together with the error.
                listener.onCategoriesWithSearchTermRetrieved(storeCategories(list(result, "categories")), term, error);
            }
        });
    }

    public void requestItemsForCategory(String categoryId, Map<String, Object> issueFields, int offset, int limit, boolean fetchCategories,
                                        ConnectionGlobals.CategoryItemsType type, KioskKitCategoriesListener listener) {
        requestItemsForCategory(new CategoryQuery.Builder(categoryId, type).setFetchCategories(fetchCategories)
                .setIssueFieldsMap(issueFields).setOffset(offset).setLimit(limit).build(), listener);
    }

    /**
     * The items of a category, answered on the callback of the kind asked for.
     */
    public void requestItemsForCategory(final CategoryQuery query, final KioskKitCategoriesListener listener) {
        // Parameters go in this insertion order and the issue field filters are appended after
        // them; a negative offset is sent as 0.
        Map<String, String> params = params("type", query.getCategoryItemsType(), "offset", Math.max(query.getOffset(), 0),
                "limit", query.getLimit(), "fetchCategories", query.fetchCategories(), "availability", query.getIssueAvailability());
        final String categoryId = query.getCategoryId();
        _connectionManager.get("categories/" + categoryId + "/items", fields(params, query.getIssueFieldsMap()), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                if (result == null) {
                    listener.onError(flags, error);
                    return;
                }
                // Flags are widened before dispatch so whichever callback runs below sees the
                // more-to-load bit.
                flags |= more(result);
                // All three arrays are stored whatever type was asked, so the local reads see
                // every item the answer carried.
                List<Category> categories = storeCategories(list(result, "categories"));
                List<Title> titles = storeTitles(list(result, "titles"));
                List<Issue> issues = storeIssues(list(result, "issues"));
                ConnectionGlobals.CategoryItemsType type = query.getCategoryItemsType();
                // For ALL, the first non-empty kind wins: with no categories but some titles, the
                // title callback runs. With neither, the issues callback runs, possibly with an
                // empty list.
                if (type == ConnectionGlobals.CategoryItemsType.SUBCATEGORY || (type == ConnectionGlobals.CategoryItemsType.ALL && !categories.isEmpty())) {
                    listener.onRequestSubcategoriesGot(categoryId, categories, flags, error);
                } else if (type == ConnectionGlobals.CategoryItemsType.TITLE || (type == ConnectionGlobals.CategoryItemsType.ALL && !titles.isEmpty())) {
                    listener.onRequestTitlesAndCategoriesGot(categoryId, titles, categories, flags, error);
                } else {
                    listener.onRequestIssuesAndCategoriesGot(categoryId, issues, categories, flags, error);
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Issues

    public synchronized void saveIssue(Issue issue, boolean keepOldReadValues) {
        // Replaces any stored issue with the same id; the entry keeps the position of its first
        // insertion.
        _issues.put(issue.getId(), issue);
    }

    private synchronized void clearIssues() {
        // Only issues and reading history go, since they depend on the user; titles, categories
        // and products stay.
        _issues.clear();
        _readingHistory.clear();
    }

    /**
     * A free issue is acquired through the catalogue server, a priced one goes to the app store.
     */
    public void buyIssue(Context context, final Issue issue, Map<String, Object> issueFields, final KioskKitPurchaseListener listener) {
        final String issueId = issue.getId();
        // A null or empty price counts as free.
        if (TextUtils.isEmpty(issue.getPrice())) {
            _connectionManager.post("issues/" + issueId + "/acquire", new JSONObject(), null, new Callback<JSONObject>() {
                @Override
                public void callback(JSONObject result, int flags, ConnectionError error) {
                    JSONObject acquired = result == null ? null : result.optJSONObject("issue");
                    if (acquired != null) {
                        // The right is kept before storing, so storeIssues marks the acquired
                        // issue as acquired.
                        keepRight(issueId);
                        storeIssues(Collections.singletonList(acquired));
                    }
                    // Runs for every answer, so the listener hears a failure as well as a success.
                    purchaseFinished(listener, issueId, error);
                }
            });
            return;
        }
        // The issue id serves as the store SKU. On this path nothing is stored locally; only the
        // listener is told.
        AppStore.purchase(issueId, new AppStore.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, AppStore.Result result) {
                // PAID maps to success; ALREADY_OWNED to IssueAlreadyBoughtError; any other result
                // to UnknownError.
                purchaseFinished(listener, issueId, result == AppStore.Result.PAID ? ConnectionError.NO_ERROR
                        : result == AppStore.Result.ALREADY_OWNED ? new ConnectionError(ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError, "Already bought")
                        : new ConnectionError(ConnectionError.ConnectionErrorType.UnknownError, "Not paid"));
            }
        });
    }

    private void purchaseFinished(KioskKitPurchaseListener listener, String issueId, ConnectionError error) {
        // A null listener is allowed; the purchase still runs and only the report is skipped.
        if (listener == null) {
            return;
        }
        if (ConnectionError.isSuccess(error)) {
            // A success error reports completion; anything else reports failure with the error and
            // false.
            listener.onPurchaseCompleted(issueId, issueId);
        } else {
            listener.onPurchaseFailed(issueId, error, false);
        }
    }

    public void requestSourceForIssue(final Issue issue, String sourceId, final KioskKitSourceListener listener) {
        _connectionManager.get("issues/" + issue.getId() + "/sources/" + sourceId, null, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                JSONObject source = result == null ? null : result.optJSONObject("source");
                // The Source is built from the answer plus the package name and issue id; it is
                // not stored.
                listener.onSourceRetrieved(issue, source == null ? null : new Source(toMap(source), _context.getPackageName(), issue.getId()), error);
            }
        });
    }

    public synchronized Issue getIssue(String issueId) {
        return _issues.get(issueId);
    }

    public synchronized List<Issue> getIssuesWithIds(Collection<String> issueIds) {
        return byIds(_issues, issueIds);
    }

    public void requestIssuesById(List<String> issueIds, Map<String, Object> issueFields, final KioskKitIssuesListener listener) {
        _connectionManager.get("issues", fields(params("ids", TextUtils.join(",", issueIds)), issueFields), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // Issues are stored before the listener is called, and the title argument is
                // always null here.
                listener.onIssuesUpdated(null, storeIssues(list(result, "issues")), error);
            }
        });
    }

    public List<Issue> getIssueForTitleWithId(String titleId) {
        // A limit of -1 makes page return every match.
        return getIssueForTitleWithIdAndlimit(titleId, -1);
    }

    public synchronized List<Issue> getIssueForTitleWithIdAndlimit(String titleId, int limit) {
        List<Issue> issues = new ArrayList<>();
        for (Issue issue : _issues.values()) {
            if (TextUtils.equals(titleId, issue.getTitleBundleId())) {
                issues.add(issue);
            }
        }
        // Sorted newest first by publication date, then cut from the start.
        return page(newestFirst(issues), 0, limit);
    }

    /**
     * One page of a title's issues; clear drops the title's issues kept so far.
     */
    public void requestIssuesForTitleWithId(final String titleId, Map<String, Object> issueFields, Date beforeDate,
                                            final KioskKitIssuesPaginatedListener listener, final boolean clear, int limit, int offset) {
        // The date goes as epoch milliseconds, or null when none is given.
        Map<String, String> params = params("offset", Math.max(offset, 0), "limit", limit, "before", beforeDate == null ? null : beforeDate.getTime());
        _connectionManager.get("titles/" + titleId + "/issues", fields(params, issueFields), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // Clearing waits for an answer, so a failed request keeps the issues already
                // stored. The nested call takes the same lock, which Java monitors allow because
                // they are reentrant.
                if (clear && result != null) {
                    synchronized (KioskKitController.this) {
                        _issues.values().removeAll(getIssueForTitleWithId(titleId));
                    }
                }
                // The answer's "title" is stored too and passed first; the new page is stored
                // after the old issues were dropped.
                listener.onIssuesUpdated(storeTitle(result), storeIssues(list(result, "issues")), flags | more(result), error);
            }
        });
    }

    public synchronized List<Issue> getIssuesForCategoryFromDatabase(String categoryId, int limit, int offset) {
        List<Issue> issues = new ArrayList<>();
        for (Issue issue : _issues.values()) {
            Title title = _titles.get(issue.getTitleBundleId());
            // An issue matches on its own category ids or on those of its stored title; if the
            // title was never stored, only the issue's own ids count.
            if (issue.getCategoryIds().contains(categoryId) || (title != null && title.getCategoryIds().contains(categoryId))) {
                issues.add(issue);
            }
        }
        return page(newestFirst(issues), offset, limit);
    }

    public List<Issue> getInLibraryIssues() {
        // Every acquired issue stored, across all titles, newest first.
        return getPurchasedIssues(null, null, 0, -1);
    }

    public void requestUserLibrary(int limit, int offset, Map<String, Object> issueFields, final KioskKitIssuesPaginatedListener listener) {
        _connectionManager.get("issues/library", fields(params("offset", Math.max(offset, 0), "limit", limit), issueFields), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // The title argument is null; only issues and the flags with the more-to-load bit
                // are passed.
                listener.onIssuesUpdated(null, storeIssues(list(result, "issues")), flags | more(result), error);
            }
        });
    }

    /**
     * The acquired issues kept, of the filter's title, in the order asked (newest first by default).
     */
    public synchronized List<Issue> getPurchasedIssues(PurchasedIssueFilter filter, PurchasedIssueOrder order, long offset, long limit) {
        List<Issue> issues = new ArrayList<>();
        for (Issue issue : _issues.values()) {
            // A null filter, or a filter without a title id, keeps acquired issues of every title.
            if (issue.isAcquired() && (filter == null || filter.getTitleId() == null || filter.getTitleId().equals(issue.getTitleBundleId()))) {
                issues.add(issue);
            }
        }
        // Sorting newest first happens in place before the order is applied: DATE_ASC reverses it,
        // and NAME re-sorts. Collections.sort is stable, so issues with the same name keep the
        // newest first.
        newestFirst(issues);
        if (order == PurchasedIssueOrder.DATE_ASC) {
            Collections.reverse(issues);
        } else if (order == PurchasedIssueOrder.NAME) {
            Collections.sort(issues, new Comparator<Issue>() {
                @Override
                public int compare(Issue issue1, Issue issue2) {
                    // String.valueOf turns a missing name into the text "null", which then sorts
                    // as that word.
                    return String.valueOf(issue1.getName()).compareToIgnoreCase(String.valueOf(issue2.getName()));
                }
            });
        }
        // offset and limit are long here; a limit of -1 keeps all.
        return page(issues, offset, limit);
    }

    public void requestPurchasedIssuesFiltered(int limit, int offset, Map<String, Object> issueFields, PurchasedIssueFilter filter,
                                               PurchasedIssueOrder order, boolean clear, final OnKioskKitIssuesListRetrievedListener listener) {
        Map<String, String> params = params("offset", Math.max(offset, 0), "limit", limit, "order", order,
                "titleId", filter == null ? null : filter.getTitleId());
        _connectionManager.get("issues/purchased", fields(params, issueFields), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                HashMap<String, Object> requestInfo = new HashMap<>();
                // Only a MoreToLoad Boolean goes in requestInfo; it is false for a failed request
                // too.
                requestInfo.put("MoreToLoad", more(result) != 0);
                listener.onIssuesRetrieved(storeIssues(list(result, "issues")), requestInfo, error);
            }
        });
    }

    public synchronized List<Issue> performLocalIssueSearchWithTerm(String term) {
        List<Issue> issues = new ArrayList<>();
        for (Issue issue : _issues.values()) {
            // Only names are searched here, while the category search also checks descriptions.
            if (contains(issue.getName(), term)) {
                issues.add(issue);
            }
        }
        return issues;
    }

    public void requestIssuesWithSearchTerm(final String term, Map<String, Object> issueFields, final KioskKitIssuesSearchListener listener) {
        _connectionManager.get("issues/search", fields(params("q", term), issueFields), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                listener.onIssuesWithSearchTermRetrieved(storeIssues(list(result, "issues")), term, error);
            }
        });
    }

    /**
     * The newest issues kept of the titles, published before the date, at most numberOfIssuesByTitle
     * of each title when grouped.
     */
    public synchronized List<Issue> getLatestIssuesFromTitleIDsInDB(List<String> titleIds, int limit, int offset, Date beforeDate,
                                                                    boolean groupByTitle, int numberOfIssuesByTitle) {
        List<Issue> issues = new ArrayList<>();
        Map<String, Integer> counts = new HashMap<>();
        // Sorting a copy newest first means the per-title cap below keeps each title's newest
        // issues. Every stored issue needs a publication date, because the sort compares dates
        // directly.
        for (Issue issue : newestFirst(new ArrayList<>(_issues.values()))) {
            String titleId = issue.getTitleBundleId();
            // The count covers only issues already kept for that title.
            Integer count = counts.containsKey(titleId) ? counts.get(titleId) : 0;
            // For example, with titleIds [A], groupByTitle true, a cap of 2 and A's issues dated
            // 3, 2 and 1, the issues dated 3 and 2 are kept. Issues skipped by the date test are
            // not counted.
            if (titleIds.contains(titleId) && (beforeDate == null || issue.getPublicationDate().before(beforeDate))
                    && (!groupByTitle || count < numberOfIssuesByTitle)) {
                issues.add(issue);
                counts.put(titleId, count + 1);
            }
        }
        return page(issues, offset, limit);
    }

    public void requestLatestIssueForTitleIDs(List<String> titleIds, int limit, int offset, Date beforeDate, boolean groupByTitle,
                                              int numberOfIssuesByTitle, final KioskKitTitleIssuesPaginatedListener listener, boolean clear) {
        Map<String, String> params = params("ids", TextUtils.join(",", titleIds), "offset", Math.max(offset, 0), "limit", limit,
                "before", beforeDate == null ? null : beforeDate.getTime(), "groupByTitle", groupByTitle, "perTitle", numberOfIssuesByTitle);
        _connectionManager.get("titles/latest", params, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // The title argument is the list of stored titles, and the flag is reduced to a
                // boolean.
                listener.onTitlesLatestIssuesGot(storeTitles(list(result, "titles")), storeIssues(list(result, "issues")), more(result) != 0, error);
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Reading history and user data

    /**
     * A page of the reading history the server answered earlier, newest first; answers later on the
     * main thread.
     */
    public void getAllReadingHistoryFromDatabase(final int offset, final int limit, final KioskKitReadingHistoryEntryListener listener) {
        final List<ReadingHistoryEntry> entries;
        synchronized (this) {
            // The copy is taken under the lock, so entries added later do not change this answer.
            entries = new ArrayList<>(_readingHistory.values());
        }
        // Posted even when called on the main thread, so the listener always runs after this
        // method has returned.
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ReadingHistoryEntry> page = page(entries, offset, limit);
                // For example, 20 entries with offset 10 and limit 5 give a page of 5; since 15 is
                // less than 20, the more bit is set. A negative offset counts as 0.
                listener.onUserDataRetrieved(offset, limit, Math.max(offset, 0) + page.size() < entries.size() ? MORE_TO_LOAD : 0, page);
            }
        });
    }

    public void requestAllRemoteUserData(final RemoteUserDataInfo.Types type, final int offset, final int limit,
                                         final KioskKitRemoteUserDataRetrievedListener listener) {
        _connectionManager.get("userdata", params("type", type, "offset", Math.max(offset, 0), "limit", limit), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // The listener gets null entries for a failed request and an empty list for an
                // answer without "entries".
                List<RemoteUserData> entries = null;
                if (result != null) {
                    entries = new ArrayList<>();
                    for (JSONObject entry : list(result, "entries")) {
                        entries.add(new RemoteUserData(toMap(entry)));
                    }
                    // Only reading history is kept locally. An entry with a key already kept
                    // replaces the old one but keeps its position.
                    if (type == RemoteUserDataInfo.Types.READING_HISTORY) {
                        synchronized (KioskKitController.this) {
                            for (RemoteUserData entry : entries) {
                                _readingHistory.put(entry.getKey(), new ReadingHistoryEntry(entry));
                            }
                        }
                    }
                }
                listener.onUserDataRetrieved(type, offset, limit, flags | more(result), error, entries);
            }
        });
    }

    public void deleteRemoteUserDataByKeys(RemoteUserDataInfo.Types type, List<String> keys) {
        synchronized (this) {
            // Local entries go at once, before and whatever the server answers; the empty callback
            // ignores the reply.
            _readingHistory.keySet().removeAll(keys);
        }
        // The keys are sent as a JSON array beside the type's constant name.
        JSONObject body = body("type", type.name(), "keys", new JSONArray(keys));
        _connectionManager.post("userdata/delete", body, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Products

    public synchronized List<Product> getProductsFromTitle(String titleId) {
        List<Product> products = new ArrayList<>();
        for (Product product : _products.values()) {
            // Products belong to the title whose id equals their title bundle id; a null titleId
            // matches products without one.
            if (TextUtils.equals(titleId, product.getTitleBundleId())) {
                products.add(product);
            }
        }
        return products;
    }

    public List<Product> getProductFamiliesFromTitle(String titleId) {
        List<Product> products = new ArrayList<>();
        // Filters the title's stored products, so families not yet stored are not found.
        for (Product product : getProductsFromTitle(titleId)) {
            if (product.isFamily()) {
                products.add(product);
            }
        }
        return products;
    }

    public List<Product> getUserProductsFromTitle(String titleId) {
        List<Product> products = getProductsFromTitle(titleId);
        // Keeps only those of the title's products that also appear among the subscribed products
        // kept.
        products.retainAll(getAllSubscribedProducts());
        return products;
    }

    /**
     * The products kept whose SKU the user data lists as subscribed.
     */
    public List<Product> getAllSubscribedProducts() {
        // The subscribed SKUs come from the user data; a SKU whose product was never stored is
        // skipped, and the order follows the HashSet.
        return getProductsFromSku(new ArrayList<>(getUserDataSet("subscriptions")));
    }

    public synchronized List<Product> getProductsFromSku(List<String> skus) {
        return byIds(_products, skus);
    }

    public void requestUserSubscriptionsForTitleID(final String titleId, final TitleSubscriptionsListener listener) {
        // An anonymous user has no subscriptions: nothing to ask the server (it wants a token).
        if (!getUserData().isLinked()) {
            // Answered on the calling thread before this method returns, unlike the server path.
            listener.callback(titleId, new ArrayList<Product>(), ConnectionError.NO_ERROR);
            return;
        }
        _connectionManager.get("subscriptions", params("titleId", titleId), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // The subscribed products are stored, so getProductsFromSku can find them
                // afterwards.
                listener.callback(titleId, storeProducts(list(result, "products")), error);
            }
        });
    }

    public void requestApplicationUserSubscriptions(final AllUserSubscriptionsListener listener) {
        _connectionManager.get("subscriptions", null, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                listener.callback(storeProducts(list(result, "products")), error);
            }
        });
    }

    public void requestProductsFromSku(List<String> skus, ProductType type, final ProductsBySku listener) {
        // SKUs are sent comma-separated, along with the product type.
        _connectionManager.get("products", params("skus", TextUtils.join(",", skus), "type", type), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                listener.callback(storeProducts(list(result, "products")), more(result) != 0, error);
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Titles

    public synchronized Title getTitleWithId(String titleId) {
        return _titles.get(titleId);
    }

    public List<Title> getTitles(Long limit, Long offset) {
        // The Long arguments are unboxed with intValue, so neither may be null.
        return getTitlesByBundleIDsFromDatabase(null, false, limit.intValue(), offset.intValue());
    }

    public List<Title> getTitlesWithPurchases(Long limit, Long offset) {
        return getTitlesByBundleIDsFromDatabase(null, true, limit.intValue(), offset.intValue());
    }

    /**
     * The titles kept of those ids (all titles for null); withPurchase keeps only the titles of
     * which the user acquired an issue.
     */
    public synchronized List<Title> getTitlesByBundleIDsFromDatabase(List<String> bundleIds, boolean withPurchase, int limit, int offset) {
        List<Title> titles = new ArrayList<>();
        // With null ids, the titles are scanned in stored order; with given ids, the caller's
        // order is kept and unknown ids are skipped.
        for (String id : bundleIds == null ? new ArrayList<>(_titles.keySet()) : bundleIds) {
            // Each title runs a full getPurchasedIssues scan, so the cost grows with titles times
            // issues; the nested synchronized call is reentrant.
            if (_titles.containsKey(id) && (!withPurchase || !getPurchasedIssues(new PurchasedIssueFilter(id), null, 0, -1).isEmpty())) {
                titles.add(_titles.get(id));
            }
        }
        return page(titles, offset, limit);
    }

    public void requestAllTitlesFromService(boolean withPurchase, int limit, int offset, final boolean clear, final TitleServiceListener listener) {
        // withPurchase false sends a null value rather than "false".
        requestTitles(params("withPurchase", withPurchase ? true : null, "offset", Math.max(offset, 0), "limit", limit), clear,
                new CallbackTitlesPaginated() {
                    @Override
                    public void callback(List<Title> titles, boolean moreToLoad, ConnectionError error) {
                        // The more-to-load answer is dropped, because TitleServiceListener
                        // receives only titles and error.
                        listener.onRequestTitlesGot(titles, error);
                    }
                });
    }

    public void requestTitlesByBundleIDs(List<String> bundleIds, boolean withPurchase, int limit, int offset, boolean clear,
                                         CallbackTitlesPaginated listener) {
        requestTitles(params("ids", TextUtils.join(",", bundleIds), "withPurchase", withPurchase ? true : null,
                "offset", Math.max(offset, 0), "limit", limit), clear, listener);
    }

    /**
     * A page of titles; clear drops the titles kept so far.
     */
    private void requestTitles(Map<String, String> params, final boolean clear, final CallbackTitlesPaginated listener) {
        _connectionManager.get("titles", params, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // Clearing waits for an answer and empties every stored title, not only those of
                // this request, before the new page is stored.
                if (clear && result != null) {
                    synchronized (KioskKitController.this) {
                        _titles.clear();
                    }
                }
                listener.callback(storeTitles(list(result, "titles")), more(result) != 0, error);
            }
        });
    }

    public synchronized List<Title> performLocalTitleSearchWithTerm(String term) {
        List<Title> titles = new ArrayList<>();
        for (Title title : _titles.values()) {
            if (contains(title.getName(), term)) {
                titles.add(title);
            }
        }
        return titles;
    }

    public void requestTitlesWithSearchTerm(final String term, Map<String, Object> issueFields, final KioskKitTitlesSearchListener listener) {
        _connectionManager.get("titles/search", fields(params("q", term), issueFields), null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                listener.onTitlesWithSearchTermRetrieved(storeTitles(list(result, "titles")), term, error);
            }
        });
    }

    public synchronized List<Title> getTitlesForCategoryFromDatabase(String categoryId, int limit, int offset) {
        List<Title> titles = new ArrayList<>();
        for (Title title : _titles.values()) {
            if (title.getCategoryIds().contains(categoryId)) {
                titles.add(title);
            }
        }
        return page(titles, offset, limit);
    }

    public List<Issue> getLatestIssueForTitleWithIdFromDatabase(String titleId, Date beforeDate) {
        // A limit of 1, offset 0 and no grouping give a list with the single newest issue before
        // the date, or an empty list.
        return getLatestIssuesFromTitleIDsInDB(Collections.singletonList(titleId), 1, 0, beforeDate, false, 0);
    }

    public void requestLatestIssueForTitleWithId(String titleId, Date beforeDate, final KioskKitIssuesListener listener, boolean clear) {
        requestLatestIssues(titleId, beforeDate, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // The answer's title and issues are stored before the listener hears them.
                listener.onIssuesUpdated(storeTitle(result), storeIssues(list(result, "issues")), error);
            }
        });
    }

    /**
     * The latest issue of the title, and its first source.
     */
    public void requestIssueAndSourceForTitle(String titleId, final KioskKitIssueAndSourceListener listener) {
        requestLatestIssues(titleId, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                List<Issue> issues = storeIssues(list(result, "issues"));
                // The first issue in the answer's order is taken as the latest.
                Issue issue = issues.isEmpty() ? null : issues.get(0);
                // The source is null when no issue came back or the issue has no sources.
                listener.onIssueAndSourceRetrieved(issue, issue == null || issue.getSources().isEmpty() ? null : issue.getSources().get(0), error);
            }
        });
    }

    private void requestLatestIssues(String titleId, Date beforeDate, Callback<JSONObject> callback) {
        // The date goes as epoch milliseconds, or null.
        _connectionManager.get("titles/" + titleId + "/latest", params("before", beforeDate == null ? null : beforeDate.getTime()), null, callback);
    }

    /**
     * Asks for a title and its products.
     */
    public void requestTitleByBundleId(String titleId, final KioskKitTitleListener listener) {
        _connectionManager.get("titles/" + titleId, null, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                // Products are stored before the title, and the listener gets only the title; its
                // products are then reachable through getProductsFromTitle.
                storeProducts(list(result, "products"));
                listener.onTitleUpdated(storeTitle(result), error);
            }
        });
    }

    public boolean checkFavoriteTitleFromDatabase(String titleId) {
        // With nothing kept, the default empty set makes every title not a favourite.
        return _prefs.getStringSet(FAVORITE_TITLES_KEY, new HashSet<String>()).contains(titleId);
    }

    public void activateFavoriteTitleByID(String titleId) {
        setFavorite(titleId, true);
    }

    public void deactivateFavoriteTitleByID(String titleId) {
        setFavorite(titleId, false);
    }

    /**
     * The read-modify-write runs under the instance lock, so two concurrent toggles cannot lose
     * one another's change.
     */
    private synchronized void setFavorite(String titleId, boolean favorite) {
        // A copy is edited because SharedPreferences requires that the set returned by
        // getStringSet not be modified.
        Set<String> favorites = new HashSet<>(_prefs.getStringSet(FAVORITE_TITLES_KEY, new HashSet<String>()));
        if (favorite) {
            favorites.add(titleId);
        } else {
            favorites.remove(titleId);
        }
        _prefs.edit().putStringSet(FAVORITE_TITLES_KEY, favorites).apply();
    }

    // ------------------------------------------------------------------------------------------
    // The local store and the JSON

    /**
     * Keeps an issue acquired on this device among the user's rights, so that it stays acquired (an
     * anonymous user's acquisition is not kept by the server) until the user changes.
     */
    private void keepRight(String issueId) {
        try {
            // Uses the same anonymous default as getUserData, so an anonymous user's first
            // acquisition creates the user data.
            JSONObject kept = new JSONObject(_prefs.getString(USER_DATA_KEY, "{\"linked\":false}"));
            JSONArray rights = kept.optJSONArray("rights");
            // JSONArray.put appends, so acquiring the same issue twice lists it twice;
            // getUserDataSet collapses duplicates.
            kept.put("rights", (rights == null ? new JSONArray() : rights).put(issueId));
            // apply updates the in-memory preferences at once, so the storeIssues call right after
            // reads the new right.
            _prefs.edit().putString(USER_DATA_KEY, kept.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the issues answered by id; an issue among the user's rights kept on the device is acquired.
     */
    private synchronized List<Issue> storeIssues(List<JSONObject> jsons) {
        List<Issue> issues = new ArrayList<>();
        // Rights are read once for the whole batch rather than once per issue.
        Set<String> rights = getUserDataSet("rights");
        for (JSONObject json : jsons) {
            Map<String, Object> map = toMap(json);
            if (rights.contains(json.optString("id"))) {
                // Only true is added: an issue that is not among the kept rights keeps whatever
                // acquired value the server sent.
                map.put("acquired", true);
            }
            Issue issue = new Issue(map, _context.getPackageName());
            // A re-fetched issue replaces the stored one with the same id.
            _issues.put(issue.getId(), issue);
            issues.add(issue);
        }
        return issues;
    }

    private synchronized List<Title> storeTitles(List<JSONObject> jsons) {
        List<Title> titles = new ArrayList<>();
        for (JSONObject json : jsons) {
            Title title = new Title(toMap(json));
            // Stored by id, replacing any title with the same id.
            _titles.put(title.getId(), title);
            titles.add(title);
        }
        return titles;
    }

    /**
     * The "title" of an answer, kept; null when it has none.
     */
    private Title storeTitle(JSONObject result) {
        JSONObject title = result == null ? null : result.optJSONObject("title");
        // Stores the single title and returns the stored object.
        return title == null ? null : storeTitles(Collections.singletonList(title)).get(0);
    }

    private synchronized List<Category> storeCategories(List<JSONObject> jsons) {
        List<Category> categories = new ArrayList<>();
        for (JSONObject json : jsons) {
            Category category = new Category(toMap(json));
            // Stored by id, replacing any category with the same id.
            _categories.put(category.getId(), category);
            categories.add(category);
        }
        return categories;
    }

    private synchronized List<Product> storeProducts(List<JSONObject> jsons) {
        List<Product> products = new ArrayList<>();
        for (JSONObject json : jsons) {
            Product product = new Product(toMap(json));
            // Products are keyed by their SKU id, which is what getProductsFromSku and the
            // subscriptions lookup match against.
            _products.put(product.getSku().getId(), product);
            products.add(product);
        }
        return products;
    }

    /**
     * The objects of the answer's array under key; none for a failed request.
     */
    private static List<JSONObject> list(JSONObject result, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = result == null ? null : result.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries are taken in array order, so callers see the server's order.
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(JSONObject json) {
        // Gson reads into untyped maps: numbers come back as Double, nested objects as maps and
        // arrays as lists.
        return GSON.fromJson(json.toString(), HashMap.class);
    }

    /**
     * Output flag 0x20000 when the answer says that more remain to load.
     */
    private static int more(JSONObject result) {
        // A null result, as from a failed request, never reports more to load.
        return result != null && result.optBoolean("moreToLoad") ? MORE_TO_LOAD : 0;
    }

    private static Map<String, String> params(Object... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Arguments come in key, value pairs; an odd count throws. A null value stays a null
        // entry, and others go through String.valueOf, so true becomes "true" and 5 becomes "5".
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1] == null ? null : String.valueOf(keyValues[i + 1]));
        }
        return params;
    }

    /**
     * Adds the issue field filters to the query ("f.field=value").
     */
    private static Map<String, String> fields(Map<String, String> params, Map<String, Object> issueFields) {
        if (issueFields != null) {
            for (Map.Entry<String, Object> field : issueFields.entrySet()) {
                // The given map is changed in place and returned. For example {"format":"pdf"}
                // adds f.format=pdf; a null value becomes the text "null".
                params.put("f." + field.getKey(), String.valueOf(field.getValue()));
            }
        }
        return params;
    }

    private static JSONObject body(Object... keyValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // Keys and values alternate as in params. org.json's put removes a key given null,
                // so null values leave the field out, and a value it refuses becomes an
                // IllegalArgumentException.
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    /**
     * The items kept under those ids, in their order; ids not kept are skipped.
     */
    private static <T> List<T> byIds(Map<String, T> items, Collection<String> ids) {
        List<T> found = new ArrayList<>();
        for (String id : ids) {
            // An id absent from the store, or listed twice, yields nothing or a repeat, following
            // the ids given.
            if (items.containsKey(id)) {
                found.add(items.get(id));
            }
        }
        return found;
    }

    private static <T> List<T> page(List<T> list, long offset, long limit) {
        // The offset is clamped to 0 through the size, and the end is computed in long before the
        // cast, so a huge limit cannot overflow. For example, 10 items with offset 8 and limit 5
        // give 8 to 10, which is 2 items; offset 15 gives an empty list.
        int from = (int) Math.min(Math.max(offset, 0), list.size());
        int to = limit < 0 ? list.size() : (int) Math.min(from + limit, list.size());
        // A copy is returned, so callers can change it without touching the list it was cut from.
        return new ArrayList<>(list.subList(from, to));
    }

    private static List<Issue> newestFirst(List<Issue> issues) {
        // Sorts in place and returns the same list; the sort is stable, so issues with equal dates
        // keep their order.
        Collections.sort(issues, new Comparator<Issue>() {
            @Override
            public int compare(Issue issue1, Issue issue2) {
                return issue2.getPublicationDate().compareTo(issue1.getPublicationDate());
            }
        });
        return issues;
    }

    private static boolean contains(String text, String term) {
        // Lower-casing uses the default locale; a null text or term never matches.
        return text != null && term != null && text.toLowerCase().contains(term.toLowerCase());
    }
}
