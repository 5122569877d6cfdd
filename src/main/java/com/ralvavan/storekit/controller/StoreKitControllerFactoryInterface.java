/*
 * Declares one getter for each controller the store kit uses, so screens obtain controllers
 * through this contract and an implementation can replace any of them. Nine of the eleven getters
 * are marked @NonNull. The category detail getter and the generic controller getter make no such
 * promise.
 */
package com.ralvavan.storekit.controller;

import android.support.annotation.NonNull;
import android.util.Pair;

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

import java.util.List;

public interface StoreKitControllerFactoryInterface {

    @NonNull
    StoreModelControllerInterface getStoreModelController();

    StoreKitCategoryDetailControllerInterface getStoreKitCategoryGenericDetailController();

    @NonNull
    StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> getStoreKitSEListController();

    @NonNull
    StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController();

    @NonNull
    StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController();

    @NonNull
    StoreElementPagerControllerInterface getStoreElementFeaturedItemController();

    @NonNull
    StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController();

    @NonNull
    SKHighlightButtonsControllerInterface getHighlightButtonsController();

    @NonNull
    StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController();

    /**
     * Like the category detail getter, this one may return null under the contract.
     */
    StoreKitGenericControllerInterface getStoreKitGenericController();

    @NonNull
    ISKTracking getSKTrackingController();
}
