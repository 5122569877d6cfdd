/*
 * Shows a subscription store element as either an automatic subscription view or a media banner.
 * After updateModel, the controller looks up the element's SKU references. No products, or an
 * error, leads to the not-subscribed display. When products are found, they are checked for an
 * existing subscription, which picks the subscribed or not-subscribed display. Each display path
 * picks the visible child, resizes the element and gives that child its data. buildUI must run
 * before updateModel, because it creates the controller and both children that every later step
 * uses.
 */
package com.ralvavan.storekit.view.containerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.implement.SESubscriptionControllerImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.SESubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.interfaces.StoreElementSubscriptionInterface;
import com.ralvavan.storekit.factory.StoreKitStoreElementFactoryImpl;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.automatic.SubscriptionAutomaticView;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;

import java.util.List;

public class StoreElementSubscriptionView extends BaseBannerView<StoreElementSubscriptionInterface> {
    private SubscriptionAutomaticView _automaticView;
    private MediaBannerView _targetView;
    private SESubscriptionControllerInterface _controller;

    /**
     * This is the banner last given to the media view. It is set only on the non-automatic paths
     * and decides whether scroll animation is forwarded to that view.
     */
    private StoreElementBanner _currentStoreElement;

    public StoreElementSubscriptionView(Context context) {
        super(context);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        StoreKitStoreElementFactoryInterface<AbsStoreElementView> storeElementViewFactory = new StoreKitStoreElementFactoryImpl();
        _controller = new SESubscriptionControllerImpl(getContext());

        // Initialisation de la subscription view
        _automaticView = (SubscriptionAutomaticView) LayoutInflater.from(getContext()).inflate(R.layout.storekit_subscription_automatic_view,
                this, false);

        // The factory's view is cast to MediaBannerView, so the factory must return that type
        // here.
        _targetView = (MediaBannerView) storeElementViewFactory.createStoreElementBannerView(getContext());

        _needToUpdate = false;

        // Both children stay attached; setAutomaticViewEnabled switches between them by visibility
        // instead of adding or removing views.
        addView(_targetView);
        addView(_automaticView);
    }

    @Override
    public void updateModel(StoreElementSubscriptionInterface storeElement) {
        super.updateModel(storeElement);

        // The visible child is chosen at once from the automatic flag, before the subscription
        // answer comes back through the callbacks.
        setAutomaticViewEnabled(_storeElement.isAutomatic());

        // With no references nothing is requested, so the element keeps the visibility set above
        // and is not resized.
        retrieveSubscriptions();
    }

    @Override
    public int getType() {
        return _storeElement.getType().getTypeCode();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {
        if (_targetView != null) {
            // The banner is animated only after a non-automatic path has set it and while this
            // view is attached. getTop passes this container's position in the list.
            if (_currentStoreElement != null && getParent() != null) {
                if (_currentStoreElement instanceof StoreElementBanner) {
                    _targetView.animateItemInRecyclerView(recyclerViewHeight, dx, dy, getTop());
                }
            } else {
                super.animateItemInRecyclerView(recyclerViewHeight, dx, dy);
            }
        } else {
            super.animateItemInRecyclerView(recyclerViewHeight, dx, dy);
        }
    }

    private void displayNoSubscribedView() {
        if (_storeElement.isAutomatic()) {
            setAutomaticViewEnabled(true);

            // The automatic layout uses a fixed height from resources, not the element's
            // configured height.
            resizeStoreElement(getResources().getDimensionPixelSize(R.dimen.subscription_store_element_automatic_height));
            _automaticView.updateToNoSubscribedView();
            _automaticView.setSkuList(_storeElement.getReferences());
        } else {
            setAutomaticViewEnabled(false);

            // The element supplies a separate banner for users without a subscription. It is cast
            // to StoreElementBanner so the media view and the scroll animation can use it.
            _currentStoreElement = (StoreElementBanner) _storeElement.getNoSubscribedStoreElement();
            resizeStoreElement(_storeElement.getHeight());
            _targetView.updateModel(_currentStoreElement);
        }
    }

    private void displaySubscribedView() {
        if (_storeElement.hideSubscription()) {
            // Collapsing to zero height hides the element from subscribers and leaves the
            // children's visibility unchanged.
            resizeStoreElement(0);
        } else if (_storeElement.isAutomatic()) {
            setAutomaticViewEnabled(true);

            resizeStoreElement(getResources().getDimensionPixelSize(R.dimen.subscription_store_element_automatic_height));
            _automaticView.updateToSubscribedView();
            _automaticView.setSkuList(_storeElement.getReferences());
        } else if (!_storeElement.isAutomatic()){
            setAutomaticViewEnabled(false);

            _currentStoreElement = (StoreElementBanner) _storeElement.getSubscribedStoreElement();
            resizeStoreElement(_storeElement.getHeight());
            _targetView.updateModel(_currentStoreElement);
        }
    }

    /**
     * Exactly one of the two children is visible at a time, and the base banner images are always
     * hidden in this element.
     */
    private void setAutomaticViewEnabled(boolean enabled) {
        _automaticView.setVisibility(enabled ? VISIBLE : GONE);
        _targetView.setVisibility(enabled ? GONE : VISIBLE);
        _parallaxedImageDraweeView.setVisibility(GONE);
        _simpleDraweeViewFixedImage.setVisibility(GONE);
    }

    @Override
    protected void displayBannerImages() {
        // Whatever the base call does to the two banner images, they are set to GONE afterwards,
        // the same as in setAutomaticViewEnabled.
        super.displayBannerImages();
        _parallaxedImageDraweeView.setVisibility(GONE);
        _simpleDraweeViewFixedImage.setVisibility(GONE);
    }

    private void retrieveSubscriptions() {
        if (!_storeElement.getReferences().isEmpty()) {
            _controller.retrieveSubscriptionsBySku(_storeElement.getReferences(),
                    new SubscriptionsListener() {

                        @Override
                        public void callback(String titleID, List<Product> subscriptions) {
                            // A null or empty product list counts as not subscribed.
                            if (subscriptions == null || subscriptions.isEmpty()) {
                                displayNoSubscribedView();
                            } else {
                                checkIfIsAlreadySubscribed(subscriptions);
                            }
                        }

                        @Override
                        public void error(String message) {
                            // A failed lookup also falls back to the not-subscribed display.
                            displayNoSubscribedView();
                        }
                    });
        }
    }

    private void checkIfIsAlreadySubscribed(List<Product> list) {
        if (list != null && !list.isEmpty()) {
            _controller.isAlreadySubscribed(list, new CheckSubscriptionListener() {
                @Override
                public void callback(List<String> titleIDs, boolean isAlreadySubscribed) {
                    // The subscribed display is reached only when the controller confirms an
                    // existing subscription. A false answer or an error shows the not-subscribed
                    // display.
                    if (!isAlreadySubscribed) {
                        displayNoSubscribedView();
                    } else {
                        displaySubscribedView();
                    }
                }

                @Override
                public void error(String errorMessage) {
                    displayNoSubscribedView();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A tap opens the subscription flow for all references, tagged for tracking as coming from
        // se_subscription, whatever the current subscribed state.
        SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _storeElement.getReferences(),
                SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_subscription.name());
    }

}
