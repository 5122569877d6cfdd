/*
 * Receives an incoming link, rewrites links in the "aqfDeeplink" scheme into the app's own scheme,
 * rejects malformed links, and hands the rest to a parser that turns them into an Intent for the
 * caller's listener. A malformed link that starts with http, https or ftp is passed on as a view
 * Intent if some activity can open it. Any other malformed link shows a popup and reports null.
 * Each running parser is kept in a map keyed by the link's string so it can be cancelled, and is
 * removed when it reports it has finished. When the first parser reports the link as malformed,
 * parseOldDeeplink retries it with the older URL parser.
 */
package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.utils.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreKitDeepLinkHandler implements StoreKitDeepLinkHandlerInterface {

    public static final String[] URL_SCHEME_TO_LOAD = new String[]{
            "http://",
            "https://",
            "ftp://",
    };

    /**
     * Set from the activity on each handleDeepLink call; the parser factories and every string
     * lookup here read it, so they need handleDeepLink to have run first.
     */
    protected Context _appContext;

    /**
     * Keyed by uri.toString(). Registering the same link again replaces the earlier entry, so
     * cancel() can then reach only the later parser.
     */
    protected Map<String, DeeplinkParserInterface> _parserRunning = new HashMap<>();

    @Override
    public void handleDeepLink(final Activity activity, final Uri pUri, final OnDeepLinkHandledListener listener, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {
        _appContext = activity.getApplicationContext();

        // Stops every parser still registered before starting a new one. Entries are not removed
        // here; a parser leaves the map only through onParsingFinished.
        cancel();

        //We need to check for Kiosk navigation deeplink
        final Uri uri;
        // The scheme comparison is case-sensitive, and only the incoming pUri is checked, not the
        // rewritten one.
        if ("aqfDeeplink".equals(pUri.getScheme())) {
            uri = transformInternalUri(pUri);
        } else {
            uri = pUri;
        }

        // Check if deeplink is malformed
        if (isDeepLinkMalformed(_appContext, uri)) {
            if (isWebUrl(uri.toString())) {
                if (listener != null) {
                    // handleWrongDeepLink returns null when no activity can open the link, so the
                    // listener may receive null here.
                    listener.onDeepLinkHandled(handleWrongDeepLink(uri));
                }
            } else {
                showPopup(activity, _appContext.getString(R.string.deep_link_malformed_url), _appContext.getString(R.string.deep_link_malformed_url_label));
                if (listener != null) {
                    listener.onDeepLinkHandled(null);
                }
            }
            return;
        }

        // Turns the parser's info-dialog requests into yes/no question dialogs on this activity.
        // The icon id is ignored.
        KioskDialogListener dialogListener = new KioskDialogListener() {
            @Override
            public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
                showPopup(activity, title, content, dialogListener);
            }
        };

        final DeeplinkParserInterface parser = getDeeplinkParser(dialogListener);
        // Registered before parsing starts, so cancel can reach a parser that is still waiting on
        // its asynchronous issue action.
        _parserRunning.put(uri.toString(), parser);

        parser.parseDeeplink(activity, uri, deepLinkOrigin, new DeeplinkParserInterface.DeeplinkParserListener() {
            @Override
            public void onIntentResolved(Intent intent) {
                if (listener != null) {
                    // The intent may be null here, unlike on the old-parser path, which drops null
                    // intents.
                    listener.onDeepLinkHandled(intent);
                }
            }

            @Override
            public void onParsingFinished() {
                _parserRunning.remove(uri.toString());
            }

            @Override
            public void parsingError(String title, String label) {
                showPopup(activity, title, label);
            }

            @Override
            public void malformedUri() {
                // Fallback to the old URL format. parseOldDeeplink registers its own parser under
                // the same key, replacing this one.
                parseOldDeeplink(activity, uri, deepLinkOrigin, listener);
            }
        });
    }

    private Uri transformInternalUri(Uri uri) {
        // Reconstruct deeplink: the internal host becomes the scheme
        // and the first path segment becomes the authority

        Uri.Builder builder = new Uri.Builder();

        // Retrieve scheme
        if (!TextUtils.isEmpty(uri.getHost())) {
            builder.scheme(uri.getHost());
        }

        // Without a path segment there is no authority, and the rebuilt link is found malformed.
        String host = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        builder.authority(host);

        // Remove host and host segment from the original URI: the rest of the path, the query and
        // the fragment are kept as they are.
        String uriStr = uri.getEncodedPath();
        // The search starts at index 1 to skip the leading slash. For "/issue/123" it finds index
        // 6 and keeps "/123". For "/issue" it finds -1, so no path is set.
        int indexOfPath = uriStr.indexOf('/', 1);
        if (indexOfPath > 0) {
            builder.encodedPath(uriStr.substring(indexOfPath));
        }
        builder.encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment());

        return builder.build();
    }

    @Override
    public void cancel() {
        // Only parsers still in the map are reached; finished ones have already removed
        // themselves.
        for (DeeplinkParserInterface parser : _parserRunning.values()) {
            if (parser != null) {
                parser.cancel();
            }
        }
    }

    @Override
    public void cancel(String uri) {
        // The key must equal the string used at registration, which for "aqfDeeplink" links is the
        // rewritten uri, not the incoming one.
        DeeplinkParserInterface parser = _parserRunning.get(uri);
        if (parser != null) {
            parser.cancel();
        }
    }

    /**
     * Call old deep link method
     *
     * @param uri
     * @param deepLinkOrigin
     * @param listener
     */
    protected void parseOldDeeplink(final Activity activity, final Uri uri, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin, final OnDeepLinkHandledListener listener) {
        KioskDialogListener dialogListener = new KioskDialogListener() {
            @Override
            public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
                showPopup(activity, title, content, dialogListener);
            }
        };

        final DeeplinkParserInterface parser = getOldDeeplinkParser(dialogListener);
        // Replaces the first parser's map entry under the same key, so cancel now reaches this
        // parser.
        _parserRunning.put(uri.toString(), parser);

        parser.parseDeeplink(activity, uri, deepLinkOrigin, new DeeplinkParserInterface.DeeplinkParserListener() {
            @Override
            public void onIntentResolved(Intent intent) {
                if (listener != null) {
                    // Null intents are dropped, so on this path the listener is not called at all
                    // when nothing resolves.
                    if (intent != null) {
                        listener.onDeepLinkHandled(intent);
                    }
                }
            }

            @Override
            public void onParsingFinished() {
                _parserRunning.remove(uri.toString());
            }

            @Override
            public void parsingError(String title, String label) {
                showPopup(activity, title, label);
            }

            @Override
            public void malformedUri() {
                // No further fallback exists: an old-format failure ends at this popup, and the
                // listener is not called.
                showPopup(activity,
                        _appContext.getString(R.string.deep_link_malformed_url),
                        _appContext.getString(R.string.deep_link_malformed_url_label));
            }
        });
    }

    @NonNull
    protected DeeplinkParserInterface getDeeplinkParser(@NonNull KioskDialogListener dialogListener) {
        // A new parser is built on every call, bound to the current _appContext and to the new URL
        // format.
        return new StoreKitDeeplinkParserImpl(_appContext, dialogListener, new DeepLinkUrlParser());
    }

    @NonNull
    protected DeeplinkParserInterface getOldDeeplinkParser(@NonNull KioskDialogListener dialogListener) {
        // Same parser class as getDeeplinkParser, differing only in the old URL strategy.
        return new StoreKitDeeplinkParserImpl(_appContext, dialogListener, new OldDeeplinkUrlParser());
    }

    /*
    * Check if the url can be loaded by a webview
    *
    * @return
    */
    private boolean isWebUrl(String url) {
        boolean isWebUrl = false;
        for (String urlToLoad : URL_SCHEME_TO_LOAD) {
            if (url.startsWith(urlToLoad)) {
                isWebUrl = true;
                break;
            }
        }
        return isWebUrl;
    }

    private Intent handleWrongDeepLink(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = _appContext.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that declare CATEGORY_DEFAULT, which
        // are the ones an implicit startActivity can reach.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = list.size() > 0;
        return isIntentSafe ? intent : null;
    }

    @Override
    public boolean isUrlDeepLink(Context context, Uri uri){
        // A link counts as a deep link only if both the app scheme and one of the known hosts
        // match.
        return hasCorrectScheme(context, uri) && hasCorrectHost(uri);
    }

    /**
     * Check if the deeplink is malformed
     * Return true if :
     * - URL has no host or not the app scheme
     * - URL host is not a known host but is made of letters only
     * Return false in all other cases
     *
     * @param context - The application context
     * @param uri     - The IN URI
     * @return True if deep link is malformed
     */
    @Override
    public boolean isDeepLinkMalformed(Context context, Uri uri) {
        String uriHost = uri.getHost();

        // Host is empty or scheme is wrong, the deeplink is malformed
        if (TextUtils.isEmpty(uriHost) || !hasCorrectScheme(context, uri)) {
            return true;
        }

        // Example: host "foo" is letters only and unknown, so the link is malformed. Host "item42"
        // or "foo-bar" is not, so that link goes on to the parser.
        boolean hostIsLettersOnly = uriHost.matches("[a-zA-Z]+");
        boolean isWrongDeepLink = false;
        boolean hasCorrectHost = hasCorrectHost(uri);

        if (hasCorrectHost) {
            isWrongDeepLink = false;
        } else {
            if (hostIsLettersOnly) {
                isWrongDeepLink = true;
            }
        }

        return isWrongDeepLink;
    }

    protected boolean hasCorrectScheme(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // Compared exactly against the app scheme string resource, so a scheme that differs only
        // in case is rejected.
        return !TextUtils.isEmpty(scheme) && scheme.equals(context.getResources().getString(R.string.afsmt_app_scheme));
    }

    protected boolean hasCorrectHost(Uri uri) {
        String uriHost = uri.getHost();
        // Exact, case-sensitive host list. "Issue" fails this check, and because it is letters
        // only, isDeepLinkMalformed rejects it.
        return !TextUtils.isEmpty(uriHost) &&
                (uriHost.equals("issue") || uriHost.equals("storemodel")
                        || uriHost.equals("category") || uriHost.equals("reader")
                        || uriHost.equals("title") || uriHost.equals("buy"));
    }

    protected void showPopup(final Activity context, String title, String message) {
        // A plain dialog with no button listener.
        DialogUtils.showSimpleDialog(context, R.style.ThemeLightAlertDialog, 0, title, message, null);
    }

    protected void showPopup(final Activity context, String title, String message, final DialogUtils.SimpleQuestionListener listener) {
        // Yes/no dialog; the listener receives the user's answer.
        DialogUtils.showSimpleQuestionDial(
                context,
                R.style.ThemeLightAlertDialog,
                0,
                title,
                message,
                context.getString(R.string.afdpkw_dialog_yes),
                context.getString(R.string.afdpkw_dialog_no),
                listener,
                null);
    }
}
