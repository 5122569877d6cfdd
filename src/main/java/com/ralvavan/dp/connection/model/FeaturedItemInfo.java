package com.ralvavan.dp.connection.model;

/**
 * Kinds of featured items: what their link leads to and what media they show.
 */
public class FeaturedItemInfo {

    public enum FeaturedItemLinkType {
        unknown,
        none
    }

    public enum FeaturedItemMediaType {
        web,
        video
    }
}
