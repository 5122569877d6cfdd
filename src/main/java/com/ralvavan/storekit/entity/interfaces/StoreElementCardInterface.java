package com.ralvavan.storekit.entity.interfaces;

/**
 * A store element shown as a spotlight card of one issue (ISSUE) or of a category's first issue
 * (CATEGORY).
 */
public interface StoreElementCardInterface extends StoreElementInterface {
}
