package com.ralvavan.test;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.stub.server.CatalogServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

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

    /** Points the app's server setting at a closed port, so that its requests fail; start() points it back. */
    public static void unreachable() {
        try (ServerSocket closed = new ServerSocket(0)) {
            ConnectionManager.setServerUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A POST straight to the stand-in's HTTP API, as another device would send it; its JSON answer. */
    public static JSONObject post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(start() + path).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(answer.useDelimiter("\\A").next());
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
