/*
 * Describes a request's outcome as a type, an optional message and a code. A failed Volley request
 * maps to NetworkError when it carried no network response, and to ServerError with that
 * response's HTTP status otherwise; the original VolleyError stays reachable. isSuccess counts
 * null as success, so callers test outcomes with it.
 */
package com.ralvavan.dp.connection.error;

import com.android.volley.VolleyError;

/**
 * The outcome of a request: no error, or its type, message and code (an HTTP status, or 0).
 */
public class ConnectionError {

    public enum ConnectionErrorType {
        NoError,
        UnknownError,
        NetworkError,
        ServerError,
        BadParameter,
        UserCancelNoError,
        IssueAlreadyBoughtError
    }

    /**
     * Shared success outcome: type NoError, no message, code 0.
     */
    public static final ConnectionError NO_ERROR = new ConnectionError(ConnectionErrorType.NoError, null);

    private final ConnectionErrorType _type;
    private final String _message;
    private final int _code;
    /**
     * Not final: only the VolleyError constructor sets it, so it stays null for errors built from
     * a type and message.
     */
    private VolleyError _volleyError;

    public ConnectionError(ConnectionErrorType type, String message) {
        this(type, message, 0);
    }

    public ConnectionError(ConnectionErrorType type, String message, int code) {
        _type = type;
        _message = message;
        _code = code;
    }

    /**
     * An error from a failed Volley request, keeping the VolleyError and its HTTP status.
     */
    public ConnectionError(VolleyError volleyError) {
        // Example: a 404 answer gives ServerError with code 404; a failure with no response gives
        // NetworkError with code 0.
        this(volleyError.networkResponse == null ? ConnectionErrorType.NetworkError : ConnectionErrorType.ServerError,
                volleyError.getMessage(), volleyError.networkResponse == null ? 0 : volleyError.networkResponse.statusCode);
        _volleyError = volleyError;
    }

    public static boolean isSuccess(ConnectionError error) {
        return error == null || error.getType() == ConnectionErrorType.NoError;
    }

    public ConnectionErrorType getType() {
        return _type;
    }

    public String getMessage() {
        return _message;
    }

    public int getCode() {
        return _code;
    }

    public VolleyError getVolleyError() {
        return _volleyError;
    }

    @Override
    public String toString() {
        // Example: ServerError, code 500, message "x" prints as "ServerError 500: x"; NO_ERROR
        // prints as "NoError".
        return _type + (_code != 0 ? " " + _code : "") + (_message != null ? ": " + _message : "");
    }
}
