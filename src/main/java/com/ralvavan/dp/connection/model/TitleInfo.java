package com.ralvavan.dp.connection.model;

/**
 * A title as the connection-layer listeners hand it on.
 */
public class TitleInfo {
}
