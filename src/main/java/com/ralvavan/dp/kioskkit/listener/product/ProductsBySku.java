/*
 * Single-method callback that delivers a batch of Product objects, a moreToLoad flag for paging
 * and a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener.product;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * The products of some SKUs.
 */
public interface ProductsBySku {

    void callback(List<Product> products, boolean moreToLoad, ConnectionError error);
}
