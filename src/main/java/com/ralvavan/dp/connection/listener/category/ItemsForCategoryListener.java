package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.List;

/**
 * Listener of items for a category callbacks.
 */
public interface ItemsForCategoryListener {

    /**
     * Listener to call when titles for category object is retrieved.
     * @param titleInfoList List of {@link TitleInfo}
     * @param categoryInfoList List of {@link CategoryInfo}
     * @param flags Returned flags.
     * @param error Error of request if failed.
     */
    void onTitlesForCategoryFinished(final List<TitleInfo> titleInfoList, final List<CategoryInfo> categoryInfoList, final int flags, final ConnectionError error);

    /**
     * Listener to call when issues for category object is retrieved.
     * @param issueInfoList List of {@link IssueInfo}
     * @param categoryInfoList List of {@link CategoryInfo}
     * @param flags Returned flags.
     * @param error Error of request if failed.
     */
    void onIssuesForCategoryFinished(final List<IssueInfo> issueInfoList, final List<CategoryInfo> categoryInfoList, final int flags, final ConnectionError error);

    /**
     * Listener to call when subcategories for category object is retrieved.
     * @param categoryInfoList List of {@link CategoryInfo}
     * @param flags Returned flags.
     * @param error Error of request if failed.
     */
    void onSubcategoriesForCategoryFinished(final List<CategoryInfo> categoryInfoList, final int flags, final ConnectionError error);

    /**
     * Listener to call when no items associated with category object is retrieved.
     * @param flags Returned flags.
     * @param error Error of request if failed.
     */
    void onNoItems(final int flags, final ConnectionError error);

    /**
     * Listener to call when an error occured during  connection request.
     * @param flags Returned flags.
     * @param error Error of request if failed.
     */
    void onError(final int flags, final ConnectionError error);
}
