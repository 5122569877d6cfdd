package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;

import java.util.List;

/**
 * Listener of category callbacks returned from multiple ids.
 */
public interface CategoriesByIdsListener {

    /**
     * Listener to call when categories are retrieved.
     * @param categoryInfoList List of {@link CategoryInfo}
     * @param returnFlags Returned flags.
     * @param error Error of the request if failed.
     */
    void onCategoriesByIdsFinished(final List<CategoryInfo> categoryInfoList, final int returnFlags, final ConnectionError error);
}
