package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

/**
 * Loads what the issue detail screen shows.
 */
public interface StoreKitIssueGenericDetailControllerInterface {

    interface TitleListener {
        /**
         * flags: the flags of the answer (0x10000: another answer follows).
         */
        void onTitleGot(Title title, int flags);
    }

    void loadIssue(String issueId, StoreKitIssueGenericDetailControllerListener listener);

    void getTitle(String titleBundleId, TitleListener listener);

    /**
     * Loads the other issues of the issue's title.
     */
    void loadSimilarIssues(IssueKiosk issue, StoreKitIssueGenericDetailControllerListener listener);
}
