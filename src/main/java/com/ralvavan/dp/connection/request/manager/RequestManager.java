package com.ralvavan.dp.connection.request.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.EmulationRequestQueue;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.VolleyConnectionError;

import org.json.JSONObject;

/**
 * The request layer on Volley. Its queue's network queue is the EmulationPriorityBlockingQueue.
 * Answers come on the main thread; a failed request is also broadcast locally.
 */
public class RequestManager {

    /** Local broadcast sent when a request fails. */
    public static final String INTENT_NAME_ERROR = "com.ralvavan.dp.connection.REQUEST_ERROR";
    /** Extra of that broadcast: the VolleyError. */
    public static final String INTENT_VOLLEY_ERROR = "volleyError";

    /** Output flag of an answer from the web service. */
    public static final int FLAG_WEB_SERVICE = 0x2;

    private static RequestManager _instance;

    private final Context _context;
    private final RequestQueue _requestQueue;

    private RequestManager(Context context) {
        _context = context.getApplicationContext();
        _requestQueue = new EmulationRequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4);
        _requestQueue.start();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new RequestManager(context);
        }
        return _instance;
    }

    /**
     * Sends a JSON request (body null for none) tagged with tag (may be null). The callback gets
     * the answer with FLAG_WEB_SERVICE, or null and the error.
     */
    public void request(int method, String url, JSONObject body, Object tag, final Callback<JSONObject> callback) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.callback(response, FLAG_WEB_SERVICE, ConnectionError.NO_ERROR);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(INTENT_NAME_ERROR);
                intent.putExtra(INTENT_VOLLEY_ERROR, error);
                LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
                callback.callback(null, FLAG_WEB_SERVICE, error instanceof VolleyConnectionError
                        ? ((VolleyConnectionError) error).getConnectionError() : new ConnectionError(error));
            }
        });
        request.setShouldCache(false);
        if (tag != null) {
            request.setTag(tag);
        }
        _requestQueue.add(request);
    }
}
