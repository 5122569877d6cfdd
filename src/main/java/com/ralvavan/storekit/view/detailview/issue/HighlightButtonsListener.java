package com.ralvavan.storekit.view.detailview.issue;

import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;

/**
 * Told what the highlight buttons do, and handed to the controller as the tracking listener of
 * their actions.
 */
public interface HighlightButtonsListener extends SKHighlightButtonsControllerInterface.TrackListener {

    void onSubscribe();

    /**
     * The download state and progress of the source shown.
     */
    void onUpdateDownloadState(SourceKiosk source);

    void onCancel();

    void onDeleteContent();

    void onDeletePreview();

    void onReadPreview(SourceKiosk previewSourceKiosk);

    void onGetPreview(SourceKiosk previewSourceKiosk);

    void onLogin();

    void onBuy(SourceKiosk sourceKiosk, SourceKiosk previewSourceKiosk);

    void onDownload(SourceKiosk sourceKiosk);

    void onRead(SourceKiosk sourceKiosk, SourceKiosk previewSourceKiosk);
}
