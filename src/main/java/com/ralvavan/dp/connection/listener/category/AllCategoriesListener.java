package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;

import java.util.List;

/**
 * Listener of category callbacks.
 */
public interface AllCategoriesListener {

    /**
     * Listener to call when all categories is retrieved.
     * @param categoryInfoList List of {@link CategoryInfo}
     * @param flags Returned flags.
     * @param error Error of the request if failed.
     */
    void onAllCategoriesFinished(final List<CategoryInfo> categoryInfoList, final int flags, final ConnectionError error);
}
