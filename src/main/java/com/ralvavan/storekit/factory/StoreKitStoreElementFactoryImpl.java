package com.ralvavan.storekit.factory;

import android.content.Context;

import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.containerview.StoreElementSubscriptionView;
import com.ralvavan.storekit.view.gridview.StoreElementGridView;
import com.ralvavan.storekit.view.listview.StoreElementListView;

/**
 * The store's element views: banners are {@link MediaBannerView}s, lists
 * {@link StoreElementListView}s, grids {@link StoreElementGridView}s and subscription offers
 * {@link StoreElementSubscriptionView}s.
 */
public class StoreKitStoreElementFactoryImpl implements StoreKitStoreElementFactoryInterface<AbsStoreElementView> {

    @Override
    public AbsStoreElementView createStoreElementBannerView(Context context) {
        return new MediaBannerView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementView(Context context, StoreElementInterface storeElement) {
        if (storeElement.getRender() == StoreElementRender.Banner) {
            return createStoreElementBannerView(context);
        } else if (storeElement.getRender() == StoreElementRender.List) {
            return new StoreElementListView(context);
        } else if (storeElement.getRender() == StoreElementRender.Grid) {
            return new StoreElementGridView(context);
        } else if (storeElement.getRender() == StoreElementRender.Subscription) {
            return new StoreElementSubscriptionView(context);
        }
        return null;
    }
}
