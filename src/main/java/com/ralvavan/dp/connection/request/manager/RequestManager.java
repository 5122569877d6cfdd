package com.ralvavan.dp.connection.request.manager;

/**
 * The request layer on Volley.
 */
public class RequestManager {

    /** Local broadcast sent when a request fails. */
    public static final String INTENT_NAME_ERROR = "com.ralvavan.dp.connection.REQUEST_ERROR";
    /** Extra of that broadcast: the VolleyError. */
    public static final String INTENT_VOLLEY_ERROR = "volleyError";
}
