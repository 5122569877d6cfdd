/*
 * Single-method callback that returns subscriptions as Product objects together with the titleID
 * they belong to and a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener.subscription;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * The user's subscriptions to a title.
 */
public interface TitleSubscriptionsListener {

    void callback(String titleID, List<Product> subscriptions, ConnectionError error);
}
