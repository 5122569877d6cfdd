/*
 * Loads a store element's data in two steps. loadDataContainer fetches the category or title that
 * the element references, and loadData chains onto it to fetch that container's items. For a
 * category, its type of items picks whether issues, titles or subcategories are fetched; for a
 * title, its issues are fetched. Each callback drops answers whose flags carry the pending bit, so
 * a listener hears only final answers. Items reach the listener as a pair of container and list,
 * either of which may be null.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import java.util.List;

/**
 * Loads the items of a list or grid element: a CATEGORY reference gives the category and its
 * issues, titles or subcategories; a TITLE reference the title and its issues. Other elements hold
 * no items. Only final answers go on (not the local ones that a server answer follows), and a
 * limit of 0 or less asks for every item.
 */
public class DefaultStoreElementListController implements StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> {

    /**
     * Output flag of an answer that another will follow.
     */
    private static final int FLAG_PENDING = 0x10000;

    /**
     * The context from which the title's issue service is built in loadData.
     */
    protected Context _context;

    public DefaultStoreElementListController(Context context) {
        _context = context;
    }

    @Override
    public void loadDataContainer(final StoreElementInterface storeElement, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> listener) {
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void callback(@Nullable Object result, int flags, @NonNull ConnectionError error) {
                // For example, flags 0x10003 carry the pending bit and are skipped, while 0x00003
                // is passed on.
                if ((flags & FLAG_PENDING) == 0) {
                    listener.onContainerLoaded(storeElement, result, error);
                }
            }
        };
        // The element's reference is used as the category id or as the title's bundle id.
        if (storeElement.getType() == StoreElementType.CATEGORY) {
            retrieveCategory(storeElement.getReference(), callback);
        } else if (storeElement.getType() == StoreElementType.TITLE) {
            retrieveTitle(storeElement.getReference(), callback);
        } else {
            // Any other element type is answered at once with a null container and no error.
            listener.onContainerLoaded(storeElement, null, ConnectionError.NO_ERROR);
        }
    }

    @Override
    public void loadData(final StoreElementInterface storeElement, int itemLimit, final StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> listener) {
        final String reference = storeElement.getReference();
        // A limit of 0 or less becomes -1: 0 and -5 both pass -1, while 12 passes 12.
        final int limit = itemLimit > 0 ? itemLimit : -1;
        final KioskKitManagerFactoryInterface managers = StoreKitApplication.getInstance().getKioskKitManagerFactory();
        loadDataContainer(storeElement, new StoreKitSEListContainerControllerListener<StoreElementInterface, Object>() {
            @Override
            public void onContainerLoaded(StoreElementInterface loadedFrom, final Object container, @NonNull ConnectionError error) {
                Callback<List> items = new Callback<List>() {
                    @Override
                    public void callback(@Nullable List result, int flags, @NonNull ConnectionError error) {
                        if ((flags & FLAG_PENDING) == 0) {
                            listener.onItemLoaded(storeElement, new Pair<Object, List>(container, result), error);
                        }
                    }
                };
                // The container's class and its type of items pick the query; a null container
                // falls through to the last branch.
                if (container instanceof Category && ((Category) container).getTypeOfItems() == CategoryTypeOfItems.ISSUE) {
                    // Each item query passes the reference, flags 259, the limit and offset 0; the
                    // raw Callback cast lets the typed services accept the List callback.
                    managers.getIssueManager().retrieveIssueKioskListForCategory(reference, 259, limit, 0, null, (Callback) items);
                } else if (container instanceof Category && ((Category) container).getTypeOfItems() == CategoryTypeOfItems.TITLE) {
                    StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService().retrieveTitlesInCategory(reference, 259, limit, 0, (Callback) items);
                } else if (container instanceof Category) {
                    managers.getCategoryManager().retrieveSubcategoriesInCategory(reference, 259, limit, 0, (Callback) items);
                } else if (container instanceof Title) {
                    // A new issue service is built from the stored context on each call.
                    new IssueServiceImpl(_context).retrieveIssuesForTitle(reference, 259, limit, 0, (Callback) items);
                } else {
                    // With no item query, the listener still hears once, with the container, a
                    // null list and the container's error.
                    listener.onItemLoaded(storeElement, new Pair<Object, List>(container, null), error);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected void retrieveCategory(String categoryId, Callback callback) {
        // Uses the same flags value, 259, as the item queries.
        StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager().retrieveCategory(categoryId, 259, callback);
    }

    @SuppressWarnings("unchecked")
    protected void retrieveTitle(String titleId, Callback callback) {
        StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService().retrieveTitleByBundleID(titleId, 259, callback);
    }
}
