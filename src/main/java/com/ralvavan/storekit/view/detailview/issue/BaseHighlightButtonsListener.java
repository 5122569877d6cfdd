/*
 * Receives the button events of a highlight issue view. Each callback here returns at once, so any
 * event a subclass does not override, such as a download-state change, a buy or a tracking event,
 * is dropped without effect.
 */
package com.ralvavan.storekit.view.detailview.issue;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;

/**
 * Base class for {@link HighlightButtonsListener} implementations. It has empty implementation for all methods of the interface, so that you can implement only your needed methods.
 *
 */
public class BaseHighlightButtonsListener implements HighlightButtonsListener {

    @Override
    public void onSubscribe() {
    }

    @Override
    public void onUpdateDownloadState(SourceKiosk source) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDeleteContent() {
    }

    @Override
    public void onDeletePreview() {
    }

    @Override
    public void onReadPreview(SourceKiosk previewSourceKiosk) {
    }

    @Override
    public void onGetPreview(SourceKiosk previewSourceKiosk) {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onBuy(SourceKiosk sourceKiosk, SourceKiosk previewSourceKiosk) {
    }

    @Override
    public void onDownload(SourceKiosk sourceKiosk) {
    }

    @Override
    public void onRead(SourceKiosk sourceKiosk, SourceKiosk previewSourceKiosk) {
    }

    /**
     * Tracking details arrive as title, issue, source, exception and an int event type. The
     * highlight view's ButtonsListener overrides this to forward them to a tracker.
     */
    @Override
    public void onTrackEvent(Title titleRef, Issue issueRef, Source source, Exception e, int eventType) {
    }
}
