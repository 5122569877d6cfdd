/*
 * Shows a store element's media banner as a web cell and tells a listener when the element is
 * done, with a flag saying whether to dismiss it. updateModel picks a path from the element's
 * target. For _self it loads the reference into the web cell and waits for page events. For _blank
 * it only sets the cell item and reports dismiss at once. Any other target, including a null
 * element, reports dismiss at once. The nested WebViewClient sends page-finished and error events
 * back to the banner, and routes navigations the user triggers to the app deep link handler or to
 * an external view intent.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.htmlweb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.interfaces.StoreElementMediaBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;

import java.util.List;

public class WebCellViewBanner extends WebCellView implements OnCellViewClick<WebCellViewModel> {
    public StoreElementMediaBannerInterface _storeElement;
    private OnWebCellViewListener _listener;

    /**
     * Only this constructor installs the web client at construction. With the placeholder
     * constructor, the client is installed by updateModel, and only for _self elements.
     */
    public WebCellViewBanner(Context context) {
        super(context);
        setWebClientListener(getWebViewClient());
        setEnableProgressBar(false);
    }

    public WebCellViewBanner(Context context, Drawable placeHolder) {
        super(context, placeHolder);
        setEnableProgressBar(false);
    }

    /**
     * The element and listener are stored before branching, so later page callbacks read them. A
     * _self element with an empty reference loads nothing and never calls the listener.
     */
    public void updateModel(StoreElementMediaBannerInterface storeElement, OnWebCellViewListener listener) {
        _storeElement = storeElement;
        _listener = listener;
        if (storeElement != null && StoreElementTarget._self == storeElement.getTarget()) {
            if (!TextUtils.isEmpty(_storeElement.getReference())) {

                setVisibility(View.VISIBLE);
                setWebClientListener(getWebViewClient());
                initWebCellView(storeElement);
            }
        } else if (storeElement != null && StoreElementTarget._blank == storeElement.getTarget()) {
            // No page load is started for _blank, so nothing will finish later; the listener is
            // told at once to dismiss (true).
            setCellViewItem(createCellViewItem(storeElement));
            if (_listener != null) {
                _listener.onPageFinished(true);
            }
        } else {
            if (_listener != null) {
                _listener.onPageFinished(true);
            }
        }
    }

    public void initWebCellView(StoreElementMediaBannerInterface storeElement) {
        cellViewUpdated(createCellViewItem(storeElement));
    }

    /**
     * The link type is unknown only when user interaction is off and the element is not a video;
     * otherwise it is none. For example, a non-video with interaction off gives unknown and an
     * interactive flag of false, while a video with interaction off gives none and true. Image
     * URLs are passed only for videos and are null otherwise.
     */
    private CellViewItem<WebCellViewModel> createCellViewItem(StoreElementMediaBannerInterface storeElement) {
        boolean isSEVideo = storeElement instanceof StoreElementVideoBannerInterface;
        FeaturedItemInfo.FeaturedItemLinkType featuredItemLinkType;
        if (!storeElement.isUserInteractionEnable() && !isSEVideo) {
            featuredItemLinkType = FeaturedItemInfo.FeaturedItemLinkType.unknown;
        } else {
            featuredItemLinkType = FeaturedItemInfo.FeaturedItemLinkType.none;
        }

        List<String> imagesUrl = null;
        if (isSEVideo) {
            imagesUrl = storeElement.getImageIdList();
        }

        return new CellViewItem<WebCellViewModel>(storeElement.getId(),
                new WebCellViewModel(featuredItemLinkType, null, storeElement.getReference(), storeElement.isUserInteractionEnable() || isSEVideo, imagesUrl), FeaturedItemInfo.FeaturedItemMediaType.web, this);
    }

    /**
     * One client is created lazily per banner and bound again to this banner on every call, so its
     * events always reach the current view.
     */
    public StoreElementHtmlBannerWebClient getWebViewClient() {
        if (_storeElementWebViewClient == null)
            _storeElementWebViewClient = new StoreElementHtmlBannerWebClient();
        _storeElementWebViewClient.setStoreElementHtmlWeb(this);
        return _storeElementWebViewClient;
    }

    @Override
    public void onCellViewClick(CellViewItem<WebCellViewModel> cellViewItem) {

    }

    /**
     * After a successful finish, a _self element reports false (keep it shown), and every other
     * target reports true.
     */
    public void onCellWebViewDisplayFinished() {
        if (_listener != null) {
            if (_storeElement != null && StoreElementTarget._self == _storeElement.getTarget())
                _listener.onPageFinished(false);
            else
                _listener.onPageFinished(true);
        }
    }

    /**
     * Any load error reports dismiss whatever the target; errorUrl is not used.
     */
    public void onCellWebViewDisplayError(String errorUrl) {
        if (_listener != null)
            _listener.onPageFinished(true);
    }

    /*
     * WebViewClient to handle the banner deeplinking
     */
    public StoreElementHtmlBannerWebClient _storeElementWebViewClient;

    /**
     * Each callback ignores events from a WebView whose direct parent is not the bound banner.
     */
    public static class StoreElementHtmlBannerWebClient extends WebViewClient implements OnDeepLinkHandledListener{
        WebCellViewBanner _storeElementHtmlWebBannerView;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isDeepLinkHandled = false;

            // Only intercept navigations triggered by a user interaction on this banner
            if (view.getParent() == _storeElementHtmlWebBannerView && view.getHitTestResult() != null && view.getHitTestResult().getType() > 0) {
                // Both branches consume the navigation by returning true, so the WebView never
                // loads that URL itself. Other navigations return false and load in place.
                Uri uri = Uri.parse(url);
                StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();

                if (!deepLinkHandler.isDeepLinkMalformed(_storeElementHtmlWebBannerView.getContext(), uri)) {

                    // The context is cast to AppCompatActivity, so the banner must be hosted in
                    // one.
                    deepLinkHandler.handleDeepLink((AppCompatActivity) _storeElementHtmlWebBannerView.getContext(), uri, this, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromWebView);
                    isDeepLinkHandled = true;
                } else {
                    // A URI the handler calls malformed is handed to the system as an ACTION_VIEW
                    // intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                    isDeepLinkHandled = true;
                }

            }

            return isDeepLinkHandled;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view.getParent() == _storeElementHtmlWebBannerView) {
                // The AQWebView error flag decides between the error path and the finished path. A
                // plain WebView always takes the finished path.
                if (view instanceof AQWebView && ((AQWebView) view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError(url);
                } else {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayFinished();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors are reported only when the view is an AQWebView with its error flag set.
            // Other WebView types report nothing here.
            if (view.getParent() == _storeElementHtmlWebBannerView) {
                if (view instanceof AQWebView && ((AQWebView) view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError(request.getUrl().toString());
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (view.getParent() == _storeElementHtmlWebBannerView) {
                if (view instanceof AQWebView && ((AQWebView) view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError(request.getUrl().toString());
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient implementation cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
            if (view.getParent() == _storeElementHtmlWebBannerView) {
                if (view instanceof AQWebView && ((AQWebView) view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError(error.getUrl());
                }
            }
        }

        public void setStoreElementHtmlWeb(WebCellViewBanner storeElementHtmlWeb) {
            _storeElementHtmlWebBannerView = storeElementHtmlWeb;
        }

        @Override
        public void onDeepLinkHandled(Intent intentToStart) {
            // A null intent means the deep link needed no activity to be started.
            if(intentToStart != null){
                _storeElementHtmlWebBannerView.getContext().startActivity(intentToStart);
            }
        }
    }


    /**
     * isElementDismiss is true when the banner should be removed, and false when the page is shown
     * and kept.
     */
    public interface OnWebCellViewListener {
        void onPageFinished(boolean isElementDismiss);
    }

}
