package com.ralvavan.dp.connection.model.product;

/**
 * Kinds of products sold.
 */
public enum ProductType {
    SUBSCRIPTION_PRODUCT
}
