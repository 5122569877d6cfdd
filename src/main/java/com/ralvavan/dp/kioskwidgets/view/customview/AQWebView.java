package com.ralvavan.dp.kioskwidgets.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that knows whether its page failed to load: the client set on it is told of the page's
 * events after the view has noted an error of the main page (network, HTTP or SSL).
 */
public class AQWebView extends WebView {

    protected boolean _errorOccurred;

    public AQWebView(Context context) {
        super(context);
    }

    /**
     * True when the page being shown failed to load.
     */
    public boolean isAnErrorOccurred() {
        return _errorOccurred;
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                _errorOccurred = false;
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                _errorOccurred |= request.isForMainFrame();
                client.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                _errorOccurred |= request.isForMainFrame();
                client.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                _errorOccurred = true;
                client.onReceivedSslError(view, handler, error);
            }
        });
    }
}
