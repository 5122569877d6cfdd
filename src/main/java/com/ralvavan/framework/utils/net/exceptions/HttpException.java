package com.ralvavan.framework.utils.net.exceptions;

/**
 * An HTTP answer other than the expected one.
 */
public class HttpException extends Exception {

    private final int _httpStatusCode;

    public HttpException(int httpStatusCode) {
        super("HTTP " + httpStatusCode);
        _httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return _httpStatusCode;
    }
}
