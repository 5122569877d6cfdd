package com.ralvavan.dp.connection.exception;

/**
 * A server answer that does not have the expected form.
 */
public class ParseException extends Exception {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
