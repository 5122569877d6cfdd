/*
 * Hosts a JavaScript-enabled AQWebView beneath a placeholder image and a centred progress bar,
 * added in that order so the later children cover the page. cellViewUpdated shows the bar and
 * loads the model's URL. The chrome client hides both the bar and the placeholder once progress
 * reaches 100. While the item's model reports no user interaction, onInterceptTouchEvent keeps
 * every touch from reaching the web view.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;

/**
 * A cell showing a web page. Its web view is a direct child; a placeholder image and a progress bar
 * show until the page has loaded. A page without user interaction lets its touches through to the
 * views around it.
 */
public class WebCellView extends FrameLayout {

    protected AQWebView _webView;
    protected ImageView _placeHolderView;
    protected ProgressBar _progressBar;
    protected CellViewItem<WebCellViewModel> _cellViewItem;
    protected boolean _progressBarEnabled = true;

    public WebCellView(Context context) {
        this(context, null);
    }

    public WebCellView(Context context, Drawable placeHolder) {
        super(context);
        _webView = new AQWebView(context);
        _webView.getSettings().setJavaScriptEnabled(true);
        addView(_webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _placeHolderView = new ImageView(context);
        _placeHolderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _placeHolderView.setImageDrawable(placeHolder);
        // Without a placeholder drawable the image view starts gone, so only the page and the bar
        // can show.
        _placeHolderView.setVisibility(placeHolder != null ? VISIBLE : GONE);
        addView(_placeHolderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _progressBar = new ProgressBar(context);
        _progressBar.setVisibility(GONE);
        // Starts gone and appears only in cellViewUpdated, and only when enabled.
        addView(_progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // After this the placeholder is never made visible again, even for a later item;
                // only the progress bar reappears on the next load.
                if (newProgress == 100) {
                    _progressBar.setVisibility(GONE);
                    _placeHolderView.setVisibility(GONE);
                }
            }
        });
    }

    public void setWebClientListener(WebViewClient webViewClient) {
        // AQWebView wraps the given client, so its error tracking stays in place whichever client
        // is passed.
        _webView.setWebViewClient(webViewClient);
    }

    /**
     * Whether the progress bar shows while a page loads.
     */
    public void setEnableProgressBar(boolean enabled) {
        _progressBarEnabled = enabled;
        // Hides the bar at once, even mid-load and whatever value is passed; the next load shows
        // it again only when enabled.
        _progressBar.setVisibility(GONE);
    }

    /**
     * Keeps the item without showing it.
     */
    public void setCellViewItem(CellViewItem<WebCellViewModel> cellViewItem) {
        // Changes what onInterceptTouchEvent reads without reloading the page.
        _cellViewItem = cellViewItem;
    }

    /**
     * Shows the item: loads its URL.
     */
    public void cellViewUpdated(CellViewItem<WebCellViewModel> cellViewItem) {
        _cellViewItem = cellViewItem;
        // Shown before the load starts; the chrome client hides it when progress hits 100.
        _progressBar.setVisibility(_progressBarEnabled ? VISIBLE : GONE);
        _webView.loadUrl(cellViewItem.getModel().getUrl());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the whole gesture away from the web view; with no item set yet, the
        // default interception applies.
        return (_cellViewItem != null && !_cellViewItem.getModel().isUserInteraction()) || super.onInterceptTouchEvent(ev);
    }
}
