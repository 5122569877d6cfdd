/*
 * Declares the contract for deep-link handling, along with the shared vocabulary of such links:
 * the internal URI scheme, host names, query parameter keys, an action name and intent extra keys.
 * Implementations check whether a URI is a deep link and whether it is malformed. They then handle
 * it for an activity, reporting to a listener and tagged with where the link came from, and can
 * cancel pending work.
 */
package com.ralvavan.framework.utils.deeplink;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public interface DeepLinkHandlerInterface {
    String URL_SCHEME_INTERNAL = "aqfDeeplink";
    String SOCIAL_SHARING_LOCATION_PARAM_KEY = "location";
    /**
     * Both the old and the current spelling of several keys are declared (location type, store
     * model language), so links using either spelling can be named.
     */
    String SOCIAL_SHARING_LOCATION_TYPE_OLD_PARAM_KEY = "location_type";
    String SOCIAL_SHARING_LOCATION_TYPE_PARAM_KEY = "locationType";
    String SOCIAL_SHARING_PAGE_PARAM_KEY = "page";
    String SOCIAL_SHARING_SPREAD_PARAM_KEY = "spread";
    String SOCIAL_SHARING_SCENE_PARAM_KEY = "scene";
    String SOCIAL_SHARING_ELEMENT_PARAM_KEY = "element";
    String SOCIAL_SHARING_ANCHOR_PARAM_KEY = "anchor";
    String SOCIAL_SHARING_SECTION_PARAM_KEY = "section";
    String SOCIAL_SHARING_CATEGORY_ID_PARAM_KEY = "category_id";
    String SOCIAL_SHARING_ISSUE_ID_PARAM_KEY = "issue_id";
    String SOCIAL_SHARING_TITLE_ID_PARAM_KEY = "title_id";
    String SOCIAL_SHARING_ARTICLE_PARAM_KEY = "article";
    String SOCIAL_SHARING_READER_ID_PARAM_KEY = "reader";
    String SOCIAL_SHARING_STORE_MODEL_LANG_OLD_PARAM_KEY = "lang";
    String SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY = "storemodelLanguage";
    String SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY = "id";

    String SOCIAL_SHARING_CATEGORY_HOST_KEY = "category";
    String SOCIAL_SHARING_ISSUE_HOST_KEY = "issue";
    String SOCIAL_SHARING_TITLE_HOST_KEY = "title";
    String SOCIAL_SHARING_READER_HOST_KEY = "reader";
    String SOCIAL_SHARING_STORE_MODEL_HOST_KEY = "storemodel";

    /**
     * This is an action value, distinct from the "reader" host and parameter key above.
     */
    String SOCIAL_SHARING_READER_ACTION_KEY = "read";
    String SOCIAL_SHARING_BUY_HOST_KEY = "buy";

    String INTENT_READ_ISSUE_KEY = "INTENT_READ_ISSUE_KEY";
    String INTENT_BUY_ISSUE_KEY = "INTENT_BUY_ISSUE_KEY";

    boolean isDeepLinkMalformed(Context context, Uri deepLinkUri);
    boolean isUrlDeepLink(Context context, Uri uri);
    void handleDeepLink(Activity activity, Uri deepLinkUri, OnDeepLinkHandledListener listener, DeepLinkOrigin origin);
    /**
     * The caller passes one of these four sources to handleDeepLink to say where the link came
     * from.
     */
    enum DeepLinkOrigin {deepLinkFromBanner,deepLinkFromExternal,deepLinkFromWebView,deepLinkFromReader}
    /**
     * One overload takes a sender string and the other takes none; callers pick the form that
     * fits.
     */
    void cancel(String sender);
    void cancel();
}
