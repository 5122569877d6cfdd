package com.ralvavan.storekit.util.deeplink;

import android.net.Uri;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;

import java.util.List;

/**
 * The old link format, read when the current one finds nothing: the item id is the path, the
 * other values are query parameters under their old keys, as in kioskapp://issue/i1,
 * kioskapp://storemodel/home?lang=en or kioskapp://reader/i1?location_type=0&location=3.
 */
public class OldDeeplinkUrlParser extends DeepLinkUrlParser {

    @Override
    public String getIntentParamFromUrl(String key, Uri uri) {
        if (key.equals(getIssueIdKey()) || key.equals(getTitleIdKey()) || key.equals(getCategoryIdKey()) || key.equals(getStoreModelIdKey())) {
            List<String> segments = uri.getPathSegments();
            return segments.isEmpty() ? null : segments.get(0);
        }
        return super.getIntentParamFromUrl(key, uri);
    }

    @Override
    public String getStoreModelLanguageKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_STORE_MODEL_LANG_OLD_PARAM_KEY;
    }

    @Override
    public String getLocationTypeKey() {
        return DeepLinkHandlerInterface.SOCIAL_SHARING_LOCATION_TYPE_OLD_PARAM_KEY;
    }

    /**
     * The place is under "location", whatever its kind.
     */
    @Override
    public String getLocationFromUrl(ReaderLocation.LocationType locationType, Uri uri) {
        return getIntentParamFromUrl(DeepLinkHandlerInterface.SOCIAL_SHARING_LOCATION_PARAM_KEY, uri);
    }
}
