/*
 * Turns a deep link URI into an Intent, using a DeeplinkUrlStrategy that knows the link's target
 * and parameter names. For reader links it starts an IssueActionHandler with the issue id and
 * optional reader location. It then reports through SKActionListener as the issue is acquired or
 * downloaded. Other targets are mapped at once to store model or detail activity intents.
 * parseDeeplink stores the URI in _uri, and every intent builder reads it from there, so they
 * depend on parseDeeplink running first. cancel only affects a reader action in progress.
 */
package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.util.issueAction.IssueActionHandler;
import com.ralvavan.storekit.util.issueAction.IssueActionHandlerImpl;

import java.util.HashMap;

public class StoreKitDeeplinkParserImpl implements DeeplinkParserInterface {

    protected Context _appContext;
    protected DeeplinkUrlStrategy _deeplinkUrlStrategy;
    protected KioskDialogListener _dialogListener;
    protected IssueManagerInterface _issueManager;

    /**
     * Set only for reader links, and cleared at the start of each parse so cancel never reaches a
     * handler from an earlier link.
     */
    protected IssueActionHandler _issueActionHandler;

    protected Uri _uri;

    public StoreKitDeeplinkParserImpl(Context context, KioskDialogListener dialogListener, DeeplinkUrlStrategy deeplinkUrlStrategy) {
        _appContext = context.getApplicationContext();
        _dialogListener = dialogListener;
        _deeplinkUrlStrategy = deeplinkUrlStrategy;
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void parseDeeplink(Activity activity, Uri uri, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin, final DeeplinkParserInterface.DeeplinkParserListener listener) {
        // getReaderExtras and the intent builders read _uri, so it must be set before any of them
        // run.
        _issueActionHandler = null;
        _uri = uri;
        // Compared ignoring case, as getIntent lowercases the target.
        if ("reader".equalsIgnoreCase(_deeplinkUrlStrategy.getTarget(uri))) {

            // The issue id parameter name comes from the strategy, so new and old link formats can
            // name it differently.
            final String issueId = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getIssueIdKey(), uri);

            if (!TextUtils.isEmpty(issueId)) {
                _issueActionHandler = createIssueActionHandler(listener);
                // getReaderExtras may return null when the link carries no location type.
                _issueActionHandler.start(activity, issueId, getReaderExtras(), IssueActionHandler.FLAG_ALL, _dialogListener);
            } else {
                if (listener != null) {
                    // A reader link without an issue id is reported as malformed; in the handler
                    // this triggers the retry with the old URL parser.
                    listener.malformedUri();
                }
            }
        } else {
            // Covers storemodel, title, category, issue and buy. Any other target yields null and
            // is reported as malformed below.
            Intent intentToStart = getIntent();

            //Adding flags to Intent depending on Deeplink Origin
            if(intentToStart != null && deepLinkOrigin != null) {
                addFlagsToIntent(intentToStart, deepLinkOrigin);
            }

            if (listener != null) {
                if (intentToStart != null) {
                    listener.onIntentResolved(intentToStart);
                } else {
                    listener.malformedUri();
                }
            }
        }
    }


    @Override
    public void cancel() {
        if (_issueActionHandler != null) {
            _issueActionHandler.cancel();
        }
    }

    protected void addFlagsToIntent(Intent intentToStart, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {
        switch (deepLinkOrigin) {
            case deepLinkFromExternal: {
                // For links from outside the app, the started activity becomes the root of a fresh
                // task and existing activities are cleared. setFlags replaces any flags already
                // set.
                int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                intentToStart.setFlags(flags);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Adapts issue action callbacks to the parser listener. The detail intent is reported at most
     * once, on the first acquiring or downloading callback.
     */
    protected class SKActionListener implements IssueActionHandler.ActionListener {

        /**
         * Guards against a second onIntentResolved when both acquiring and downloading are
         * reported for one issue.
         */
        protected boolean _intentResolvedHasBeenCalled = false;
        protected DeeplinkParserInterface.DeeplinkParserListener _listener;

        public SKActionListener(DeeplinkParserInterface.DeeplinkParserListener listener) {
            _listener = listener;
        }

        private void performIntentResolved(Intent intent){
            if(!_intentResolvedHasBeenCalled){
                _listener.onIntentResolved(intent);
                _intentResolvedHasBeenCalled = true;
            }
        }

        @Override
        public void onAcquiring(int flags) {
            performIntentResolved(getDetailViewIntent());
        }

        @Override
        public void onDownloading(int flags) {

            performIntentResolved(getDetailViewIntent());

            // Flag 4 means the issue will be opened for reading
            if ((flags & IssueActionHandler.FLAG_READ) == IssueActionHandler.FLAG_READ) {
                Toast.makeText(_appContext, _appContext.getString(R.string.starting_reading), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(_appContext, _appContext.getString(R.string.downloading___), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onReading(int flags) {

        }

        @Override
        public void onComplete(int flags) {
            // Complete, cancel and restricted access each report finished, which removes the
            // parser from the handler's map.
            _listener.onParsingFinished();
        }

        @Override
        public void onCancel() {
            _listener.onParsingFinished();
        }

        @Override
        public void onRestrictedAccess() {
            _listener.onParsingFinished();
            Toast.makeText(_appContext, _appContext.getString(R.string.deep_link_reader_issue_not_found_label), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(@Nullable ConnectionError error) {
            // The error popup comes first; finishing afterwards removes the parser from the
            // handler's map.
            _listener.parsingError(
                    _appContext.getString(R.string.deep_link_reader_issue_not_found_title),
                    _appContext.getString(R.string.deep_link_reader_issue_not_found_label));
            _listener.onParsingFinished();
        }
    }

    protected Intent getDetailViewIntent() {
        // The same issue detail intent as the "issue" target, marked so the detail screen is
        // opened for reading.
        Intent intentToStart = getDetailIntentForModel(
                getIntentFactoryInterface(),
                _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);

        if (intentToStart != null) {
            intentToStart.putExtra("INTENT_READ_ISSUE_KEY", true);
        }
        return intentToStart;
    }

    protected HashMap<String, Object> getReaderExtras() {

        // Stays null when the link has no location type parameter, so the reader gets no location
        // extras.
        HashMap<String, Object> extras = null;

        String locationType = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getLocationTypeKey(), _uri);

        if (locationType != null) {
            extras = new HashMap<>();

            ReaderLocation readerLocation = ReaderLocation.createReaderLocationFromInteger(locationType);

            // If no location is found, the reader location keeps only its type and no reader id is
            // read.
            String location = _deeplinkUrlStrategy.getLocationFromUrl(readerLocation.getLocationType(), _uri);

            if (location != null) {
                String readerId = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getReaderIdKey(), _uri);
                if (readerId != null) {
                    readerLocation.setReaderId(readerId);
                }
                readerLocation.setLocation(location);
            }

            extras.put("readerLocation", readerLocation);
        }

        return extras;
    }

    protected Intent getIntent() {
        Intent intentToStart = null;
        if (_uri != null) {
            String target = _deeplinkUrlStrategy.getTarget(_uri);
            if (!TextUtils.isEmpty(target)) {
                // Lowercased so mixed-case targets such as "Title" still match. The switch has no
                // default, so unknown targets leave the intent null.
                target = target.toLowerCase();
                StoreKitIntentFactoryInterface intentFactory = getIntentFactoryInterface();
                switch (target) {
                    case "storemodel":
                        intentToStart = getStoreModelIntent(intentFactory);
                        break;
                    case "title":
                        intentToStart = getTitleIntent(intentFactory);
                        break;
                    case "category":
                        intentToStart = getCategoryIntent(intentFactory);
                        break;
                    case "issue":
                        intentToStart = getDetailIntentForModel(intentFactory, _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
                        break;
                    case "buy":
                        // Built the same way as "issue", plus a flag asking the detail screen to
                        // start a purchase.
                        intentToStart = getDetailIntentForModel(intentFactory, _deeplinkUrlStrategy.getIssueIdKey(), Issue.class);
                        if (intentToStart != null) {
                            intentToStart.putExtra("INTENT_BUY_ISSUE_KEY", true);
                        }
                        break;
                }
            }
        }
        return intentToStart;
    }

    @Nullable
    protected Intent getStoreModelIntent(StoreKitIntentFactoryInterface intentFactory) {
        Intent intentToStart = null;
        String storeModelId = _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getStoreModelIdKey(), _uri);
        // An empty or missing store model id yields null. The language parameter is passed on even
        // when it is absent.
        if (!TextUtils.isEmpty(storeModelId)) {
            intentToStart = intentFactory.getStoreModelActivityIntent(_appContext);
            intentToStart.putExtra("EXTRA_STOREMODEL_KEY", storeModelId);
            intentToStart.putExtra("lang", _deeplinkUrlStrategy.getIntentParamFromUrl(_deeplinkUrlStrategy.getStoreModelLanguageKey(), _uri));
            intentToStart.putExtra("EXTRA_FROM_DEEPLINK", true);
        }
        return intentToStart;
    }

    @Nullable
    protected Intent getTitleIntent(StoreKitIntentFactoryInterface intentFactory) {
        Intent intentToStart = intentFactory.getDetailActivityIntent(_appContext);
        // setDetailIntentParamFromLink reports whether the id was found in the link; when it is
        // not, the partly built intent is dropped.
        if (_deeplinkUrlStrategy.setDetailIntentParamFromLink(intentToStart, _uri, _deeplinkUrlStrategy.getTitleIdKey())) {
            intentToStart.putExtra("EXTRA_ITEM_CLASS", Title.class);
        } else {
            intentToStart = null;
        }
        return intentToStart;
    }

    @Nullable
    protected Intent getCategoryIntent(StoreKitIntentFactoryInterface intentFactory) {
        Intent intentToStart = intentFactory.getDetailActivityIntent(_appContext);
        if (_deeplinkUrlStrategy.setDetailIntentParamFromLink(intentToStart, _uri, _deeplinkUrlStrategy.getCategoryIdKey())) {
            intentToStart.putExtra("EXTRA_ITEM_CLASS", Category.class);
        } else {
            intentToStart = null;
        }
        return intentToStart;
    }

    @Nullable
    protected Intent getDetailIntentForModel(StoreKitIntentFactoryInterface intentFactory, String intentParam, Class modelClass) {
        // Same pattern as getTitleIntent and getCategoryIntent, with the model class supplied by
        // the caller.
        Intent intentToStart = intentFactory.getDetailActivityIntent(_appContext);
        if (_deeplinkUrlStrategy.setDetailIntentParamFromLink(intentToStart, _uri, intentParam)) {
            intentToStart.putExtra("EXTRA_ITEM_CLASS", modelClass);
        } else {
            intentToStart = null;
        }
        return intentToStart;
    }

    protected StoreKitIntentFactoryInterface getIntentFactoryInterface(){
        return StoreKitApplication.getInstance().getIntentFactory();
    }

    protected IssueActionHandler createIssueActionHandler(DeeplinkParserInterface.DeeplinkParserListener parserListener) {
        // A new SKActionListener is built for each reader parse, so its once-only flag starts
        // false every time.
        return new IssueActionHandlerImpl<>(new SKActionListener(parserListener));
    }
}
