/*
 * Declares two callbacks for a request of one category by id. One fires when the category is
 * fetched and the other when it has been persisted, and each carries a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

/**
 * One category fetched from the web service.
 */
public interface KioskKitCategoryListener {

    void onRequestCategoryByIdGot(Category category, ConnectionError error);

    void onRequestCategoryByIdPersisted(Category category, ConnectionError error);
}
