package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;

/**
 * Turns one deep link into the intent to start, reading the link through a DeeplinkUrlStrategy.
 */
public interface DeeplinkParserInterface {

    void parseDeeplink(Activity activity, Uri uri, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin, DeeplinkParserListener listener);

    /**
     * Stops the work a parse started (the acquire, download and read of a reader link).
     */
    void cancel();

    /**
     * Told what a parse gives: the intent, an error to show, the end of its work, or that the
     * link does not have this parser's format.
     */
    interface DeeplinkParserListener {
        void onIntentResolved(Intent intent);

        void onParsingFinished();

        void parsingError(String title, String label);

        void malformedUri();
    }
}
