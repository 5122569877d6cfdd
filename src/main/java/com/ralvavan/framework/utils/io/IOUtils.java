/*
 * Closes a Closeable, doing nothing for null and swallowing any IOException, so a finally block
 * needs no extra try or null check.
 */
package com.ralvavan.framework.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
