package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Request;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.kiosk.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The way to the catalogue server (stubs/server/API.md): builds its URLs, adds the user's token
 * and sends the requests through the RequestManager.
 */
public class ConnectionManager {

    private static final String CONNECTION_PREF = "ConnectionPref";
    private static final String USER_TOKEN_KEY = "UserToken";

    private static ConnectionManager _instance;
    private static String _serverUrl;

    private final Context _context;
    private final RequestManager _requestManager;

    private ConnectionManager(Context context) {
        _context = context.getApplicationContext();
        _requestManager = RequestManager.getInstance(_context);
    }

    /**
     * The instance of the running application (a new application, as in each test, gets a new one).
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (_instance == null || _instance._context != context.getApplicationContext()) {
            _instance = new ConnectionManager(context);
        }
        return _instance;
    }

    /**
     * Points every request at another server (null: back to R.string.kiosk_server_url).
     */
    public static void setServerUrl(String serverUrl) {
        _serverUrl = serverUrl;
    }

    public String getServerUrl() {
        String url = _serverUrl != null ? _serverUrl : _context.getString(R.string.kiosk_server_url);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The user's token from account/link, sent with every request; null once unlinked.
     */
    public void setUserToken(String token) {
        _context.getSharedPreferences(CONNECTION_PREF, Context.MODE_PRIVATE).edit().putString(USER_TOKEN_KEY, token).apply();
    }

    public String getUserToken() {
        return _context.getSharedPreferences(CONNECTION_PREF, Context.MODE_PRIVATE).getString(USER_TOKEN_KEY, null);
    }

    /**
     * The absolute URL of path (relative to the server) with the query parameters and the token.
     */
    public String getUrl(String path, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(getServerUrl() + path).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        String token = getUserToken();
        if (token != null && (params == null || !params.containsKey("token"))) {
            builder.appendQueryParameter("token", token);
        }
        return builder.build().toString();
    }

    /**
     * GET path with the query parameters (null values left out). tag may be null.
     */
    public void get(String path, Map<String, String> params, Object tag, Callback<JSONObject> callback) {
        _requestManager.request(Request.Method.GET, getUrl(path, params), null, tag, callback);
    }

    /**
     * POST the JSON body to path; the user's token is added to the body when it has none.
     */
    public void post(String path, JSONObject body, Object tag, Callback<JSONObject> callback) {
        String token = getUserToken();
        try {
            if (token != null && !body.has("token")) {
                body.put("token", token);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        _requestManager.request(Request.Method.POST, getServerUrl() + path, body, tag, callback);
    }

    /**
     * Asks the server for the application metadata and keeps it in the ApplicationData.
     */
    public void connect(final OnConnectionEstablishedListener listener) {
        get("connect", null, null, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int flags, ConnectionError error) {
                if (result != null) {
                    JSONObject metadata = result.optJSONObject("metadata");
                    ConnectionHelper.getInstance(_context).setMetadata(metadata == null ? "" : metadata.toString());
                }
                if (listener != null) {
                    listener.onConnectionEstablished(error);
                }
            }
        });
    }
}
