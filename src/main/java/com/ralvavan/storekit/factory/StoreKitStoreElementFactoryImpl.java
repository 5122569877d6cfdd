/*
 * Picks the view class for a store element from its render value. An unlisted or null render gives
 * null, so callers must check the result. Banner creation goes through
 * createStoreElementBannerView, so a subclass that overrides it changes every banner. The nested
 * card view wraps an inflated spotlight layout and passes each model on to it.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.cardview.StoreElementSpotlightView;
import com.ralvavan.storekit.view.containerview.StoreElementSubscriptionView;
import com.ralvavan.storekit.view.gridview.StoreElementGridView;
import com.ralvavan.storekit.view.listview.StoreElementListView;

/**
 * The store's element views: banners are {@link MediaBannerView}s, lists
 * {@link StoreElementListView}s, grids {@link StoreElementGridView}s, cards hold a
 * {@link StoreElementSpotlightView} and subscription offers are
 * {@link StoreElementSubscriptionView}s.
 */
public class StoreKitStoreElementFactoryImpl implements StoreKitStoreElementFactoryInterface<AbsStoreElementView> {

    @Override
    public AbsStoreElementView createStoreElementBannerView(Context context) {
        return new MediaBannerView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementView(Context context, StoreElementInterface storeElement) {
        // Each branch compares the enum by identity, so a null render matches none of them and the
        // method ends in null.
        if (storeElement.getRender() == StoreElementRender.Banner) {
            // Calls the overridable method instead of building MediaBannerView directly, so an
            // override applies here too.
            return createStoreElementBannerView(context);
        } else if (storeElement.getRender() == StoreElementRender.List) {
            return new StoreElementListView(context);
        } else if (storeElement.getRender() == StoreElementRender.Grid) {
            return new StoreElementGridView(context);
        } else if (storeElement.getRender() == StoreElementRender.Card) {
            return new SpotlightCardView(context);
        } else if (storeElement.getRender() == StoreElementRender.Subscription) {
            return new StoreElementSubscriptionView(context);
        }
        return null;
    }

    /**
     * A spotlight card (layout sk_se_spotlight) as the element view of a store model, as high as
     * the card.
     */
    protected static class SpotlightCardView extends AbsStoreElementView<StoreElementCardInterface> {

        protected StoreElementSpotlightView _spotlightView;

        public SpotlightCardView(Context context) {
            super(context);
        }

        @Override
        protected void buildUI() {
            // attachToRoot is false, so inflate returns the spotlight view itself for the cast,
            // and addView attaches it once. With true, inflate would return this container and the
            // cast would fail.
            _spotlightView = (StoreElementSpotlightView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_spotlight, this, false);
            addView(_spotlightView);
        }

        @Override
        public void updateModel(StoreElementCardInterface storeElement) {
            // Relies on buildUI having set _spotlightView; before that, the field is null.
            super.updateModel(storeElement);
            _spotlightView.updateStoreElement(storeElement);
        }

        @Override
        public void updateStoreElementViewSize() {
            // The height follows the inflated card's content (WRAP_CONTENT) instead of a fixed
            // pixel value.
            resizeStoreElement(LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getType() {
            // Returns 13, the same code as the Card render, so it can serve as the view type for
            // cards.
            return StoreElementRender.Card.getTypeCode();
        }
    }
}
