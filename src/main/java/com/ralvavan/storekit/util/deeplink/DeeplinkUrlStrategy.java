package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Reads one format of deep link: its target (issue, title, category, storemodel, buy, reader)
 * and its values, each found under a key of the format.
 */
public interface DeeplinkUrlStrategy {

    String getTarget(Uri uri);

    /**
     * The value under key, or null when the link has none.
     */
    String getIntentParamFromUrl(String key, Uri uri);

    String getIssueIdKey();

    String getTitleIdKey();

    String getCategoryIdKey();

    String getStoreModelIdKey();

    String getStoreModelLanguageKey();

    String getLocationTypeKey();

    String getReaderIdKey();

    /**
     * The place (page number, anchor…) of a reader link, for a location of the given kind.
     */
    String getLocationFromUrl(ReaderLocation.LocationType locationType, Uri uri);

    /**
     * Puts the item id found under key in the detail intent (EXTRA_ITEM_ID); false when the link
     * has none.
     */
    boolean setDetailIntentParamFromLink(Intent intent, Uri uri, String key);
}
