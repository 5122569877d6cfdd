package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Finds the issue a spotlight card shows.
 */
public interface StoreElementSpotlightControllerInterface {

    interface StoreElementSpotlightControllerListener {
        void onIssueKioskGot(IssueKiosk issueKiosk, ConnectionError error);
    }

    void getIssueKiosk(String issueId, StoreElementSpotlightControllerListener listener);

    /**
     * The first ready-for-sale issue of the category.
     */
    void getFirstIssueKioskFromCategory(String categoryId, StoreElementSpotlightControllerListener listener);
}
