/*
 * Maps each controller interface that the store kit asks for to its default implementation. Every
 * call builds a new object and nothing is cached, so two callers never share a controller
 * instance. Most implementations receive the context given to the constructor, but the pager,
 * generic and tracking controllers are built without it. A subclass can override a single getter
 * to swap in its own controller and reach the stored context through the protected field.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.storekit.controller.implement.DefaultStoreElementListController;
import com.ralvavan.storekit.controller.implement.SKHighlightButtonControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreElementPagerControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreElementStoreModelListControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitGenericControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitTitleGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreModelControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitGenericControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;

import java.util.List;

public class StoreKitControllerFactoryImpl implements StoreKitControllerFactoryInterface {

    /**
     * Stored exactly as passed in and handed unchanged to each controller built below.
     */
    protected Context _context;

    public StoreKitControllerFactoryImpl(Context context) {
        _context = context;
    }

    @NonNull
    @Override
    public StoreModelControllerInterface getStoreModelController() {
        // A fresh model controller on every call, so any state it loads is private to the caller.
        return new StoreModelControllerImpl(_context);
    }

    @Override
    @NonNull
    public StoreKitCategoryDetailControllerInterface getStoreKitCategoryGenericDetailController() {
        return new StoreKitCategoryDetailControllerImpl(_context);
    }

    @NonNull
    @Override
    public StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> getStoreKitSEListController() {
        // The list controller works on StoreElementInterface items. Its other two type arguments
        // are Object and a Pair of an Object and a raw List, and the default implementation is
        // written against all three.
        return new DefaultStoreElementListController(_context);
    }

    @NonNull
    @Override
    public StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController() {
        return new StoreKitIssueGenericDetailControllerImpl(_context);
    }

    @NonNull
    @Override
    public StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController() {
        return new StoreKitTitleGenericDetailControllerImpl(_context);
    }

    @NonNull
    @Override
    public StoreElementPagerControllerInterface  getStoreElementFeaturedItemController() {
        // Built without a context, unlike the other detail and list controllers here.
        return new StoreElementPagerControllerImpl();
    }

    @Override
    @NonNull
    public StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController() {
        // A fresh instance per call, built with the same stored context as the others.
        return new StoreElementStoreModelListControllerImpl(_context);
    }

    @NonNull
    @Override
    public SKHighlightButtonsControllerInterface getHighlightButtonsController() {
        // Each call builds a new highlight-button controller. That controller looks up its
        // managers and title service when it is constructed.
        return new SKHighlightButtonControllerImpl(_context);
    }

    @Override
    @NonNull
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        // A fresh navigation controller per call, built with the stored context.
        return new StoreKitCategoryNavigationControllerImpl(_context);
    }

    @Override
    public StoreKitGenericControllerInterface getStoreKitGenericController() {
        return new StoreKitGenericControllerImpl();
    }

    @NonNull
    @Override
    public ISKTracking getSKTrackingController() {
        // Each caller gets its own SKTrackingImpl, built without a context, so no tracking state
        // is shared between callers.
        return new SKTrackingImpl();
    }
}
