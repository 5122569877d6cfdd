package com.ralvavan.test;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.stub.server.CatalogServer;

import java.io.IOException;

/**
 * Starts the catalogue server stand-in (stubs/server) once per JVM on a free port, and points the
 * app's server setting at it. Its data changes as tests change it (accounts, rights, history).
 */
public final class Catalog {

    private static final String URL_PROPERTY = "catalog.standin.url";

    private Catalog() {
    }

    /** Call at the start of a test; returns the stand-in's base URL. */
    public static synchronized String start() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            try {
                url = new CatalogServer(0, "stubs/server/catalog.json").getUrl();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(URL_PROPERTY, url);
        }
        ConnectionManager.setServerUrl(url);
        return url;
    }
}
