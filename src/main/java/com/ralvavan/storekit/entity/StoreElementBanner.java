/*
 * Extends a store element with banner-only fields: parallax content, playback and interaction
 * switches, and two nested banners read from subscribedStoreElement and noSubscribedStoreElement.
 * Its constructor reads the base fields first and then its own from the same JSON. It builds each
 * nested banner recursively, with the same store model.
 */
package com.ralvavan.storekit.entity;

import android.support.annotation.Nullable;

import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementSubscriptionInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;

import org.json.JSONObject;

import java.util.List;

/**
 * A banner element: image banner, HTML or video banner, or subscription offer with its subscribed
 * and not-subscribed banners.
 */
public class StoreElementBanner extends StoreElement implements StoreElementVideoBannerInterface, StoreElementSubscriptionInterface {

    protected String _parallaxElementHtml;
    protected boolean _hasParallax;
    protected List<String> _parallaxElementIdList;
    protected boolean _userInteractionEnable;
    protected boolean _providerPublic;
    protected boolean _autoPlay;
    protected boolean _resizable;
    protected boolean _automatic;
    protected boolean _hideSubscription;
    protected StoreElementBanner _subscribedStoreElement;
    protected StoreElementBanner _noSubscribedStoreElement;

    public StoreElementBanner(JSONObject json, @Nullable StoreModel storeModel) {
        super(json, storeModel);
        // Null for a missing key or a JSON null, as with the nullable text of the base class.
        _parallaxElementHtml = json.isNull("parallaxElementHtml") ? null : json.optString("parallaxElementHtml");
        _hasParallax = json.optBoolean("hasParallax");
        // An empty list when the array is absent.
        _parallaxElementIdList = strings(json.optJSONArray("parallaxElementIdList"));
        _userInteractionEnable = json.optBoolean("userInteractionEnable");
        _providerPublic = json.optBoolean("providerPublic");
        _autoPlay = json.optBoolean("autoPlay");
        _resizable = json.optBoolean("resizable");
        _automatic = json.optBoolean("automatic");
        // False unless the JSON sets it to true, as for every flag here.
        _hideSubscription = json.optBoolean("hideSubscription");
        JSONObject subscribed = json.optJSONObject("subscribedStoreElement");
        // Built as a banner whatever its own render field says, since create is not used. A nested
        // element can hold nested banners in turn, to whatever depth the JSON has.
        _subscribedStoreElement = subscribed == null ? null : new StoreElementBanner(subscribed, storeModel);
        JSONObject noSubscribed = json.optJSONObject("noSubscribedStoreElement");
        // Null when the key is missing or its value is not an object.
        _noSubscribedStoreElement = noSubscribed == null ? null : new StoreElementBanner(noSubscribed, storeModel);
    }

    @Override
    public String getParallaxElementHtml() {
        return _parallaxElementHtml;
    }

    @Override
    public boolean hasParallax() {
        return _hasParallax;
    }

    @Override
    public List<String> getParallaxElementIdList() {
        return _parallaxElementIdList;
    }

    @Override
    public boolean isUserInteractionEnable() {
        return _userInteractionEnable;
    }

    @Override
    public boolean isProviderPublic() {
        return _providerPublic;
    }

    @Override
    public boolean isAutoPlay() {
        return _autoPlay;
    }

    @Override
    public boolean isResizable() {
        return _resizable;
    }

    @Override
    public boolean isAutomatic() {
        return _automatic;
    }

    @Override
    public boolean hideSubscription() {
        return _hideSubscription;
    }

    /**
     * Typed as the banner interface; null when the JSON had no such object.
     */
    @Override
    public StoreElementBannerInterface getNoSubscribedStoreElement() {
        return _noSubscribedStoreElement;
    }

    @Override
    public StoreElementBannerInterface getSubscribedStoreElement() {
        return _subscribedStoreElement;
    }
}
