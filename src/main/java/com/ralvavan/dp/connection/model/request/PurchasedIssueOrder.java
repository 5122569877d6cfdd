package com.ralvavan.dp.connection.model.request;

/**
 * The order of purchased issues (query "order" of issues/purchased).
 */
public enum PurchasedIssueOrder {
    DATE_DESC,
    DATE_ASC,
    NAME
}
