package com.ralvavan.dp.connection;

/**
 * Values shared by the queries and the requests.
 */
public class ConnectionGlobals {

    /**
     * Which kind of item to fetch from a category; ALL takes the kind the category holds.
     */
    public enum CategoryItemsType {
        ALL,
        ISSUE,
        TITLE,
        SUBCATEGORY
    }

    /**
     * Which issues to fetch: all, or only those ready for sale.
     */
    public enum IssueAvailability {
        All,
        ReadyForSale
    }
}
