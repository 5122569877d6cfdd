/*
 * Reads links whose host names the target and whose values sit in the query string. Each key
 * getter returns a SOCIAL_SHARING constant of DeepLinkHandlerInterface. getLocationFromUrl maps a
 * reader location kind to its key, and setDetailIntentParamFromLink copies one id into a
 * detail-activity intent.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.storekit.activity.StoreKitDetailActivity;

/**
 * The current link format: the target is the host and every value is a query parameter, as in
 * kioskapp://issue?issue_id=i1 or kioskapp://reader?issue_id=i1&locationType=0&page=3&reader=r1.
 */
public class DeepLinkUrlParser implements DeeplinkUrlStrategy {

    @Override
    public String getTarget(Uri uri) {
        return uri.getHost();
    }

    @Override
    public String getIntentParamFromUrl(String key, Uri uri) {
        // getQueryParameter decodes the value and returns the first one when a key repeats. A
        // missing key gives null.
        return uri.getQueryParameter(key);
    }

    @Override
    public String getIssueIdKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_ISSUE_ID_PARAM_KEY;
    }

    @Override
    public String getTitleIdKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_TITLE_ID_PARAM_KEY;
    }

    @Override
    public String getCategoryIdKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_CATEGORY_ID_PARAM_KEY;
    }

    @Override
    public String getStoreModelIdKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY;
    }

    @Override
    public String getStoreModelLanguageKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY;
    }

    @Override
    public String getLocationTypeKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_LOCATION_TYPE_PARAM_KEY;
    }

    @Override
    public String getReaderIdKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_READER_ID_PARAM_KEY;
    }

    /**
     * The place is under the key named after its kind (page, spread, scene…).
     */
    @Override
    public String getLocationFromUrl(ReaderLocation.LocationType locationType, Uri uri) {
        // With no location kind there is no key to look up, so the method returns null without
        // reading any parameter.
        if (locationType == null) {
            return null;
        }
        String key;
        switch (locationType) {
            case PAGE:
                key = DeepLinkHandlerInterface.SOCIAL_SHARING_PAGE_PARAM_KEY;
                break;
            case SPREAD:
                key = DeepLinkHandlerInterface.SOCIAL_SHARING_SPREAD_PARAM_KEY;
                break;
            case SCENE:
                key = DeepLinkHandlerInterface.SOCIAL_SHARING_SCENE_PARAM_KEY;
                break;
            case ELEMENT:
                key = DeepLinkHandlerInterface.SOCIAL_SHARING_ELEMENT_PARAM_KEY;
                break;
            case ANCHOR:
                key = DeepLinkHandlerInterface.SOCIAL_SHARING_ANCHOR_PARAM_KEY;
                break;
            case SECTION:
                key = DeepLinkHandlerInterface.SOCIAL_SHARING_SECTION_PARAM_KEY;
                break;
            // Any kind not listed above reads the article parameter.
            default:
                key = DeepLinkHandlerInterface.SOCIAL_SHARING_ARTICLE_PARAM_KEY;
                break;
        }
        // Returns the raw text; the caller turns it into a page number, an anchor or another
        // place.
        return getIntentParamFromUrl(key, uri);
    }

    @Override
    public boolean setDetailIntentParamFromLink(Intent intent, Uri uri, String key) {
        String itemId = getIntentParamFromUrl(key, uri);
        // isEmpty treats a missing parameter (null) and an empty value alike, so the intent is
        // left untouched in both cases.
        if (TextUtils.isEmpty(itemId)) {
            return false;
        }
        // The id goes under EXTRA_ITEM_ID whatever key it was read from, so issue, title and
        // category links all fill the same extra.
        intent.putExtra(StoreKitDetailActivity.EXTRA_ITEM_ID, itemId);
        return true;
    }
}
