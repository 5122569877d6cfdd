package com.ralvavan.dp.connection.model;

/**
 * A category as the connection-layer listeners hand it on.
 */
public class CategoryInfo {
}
