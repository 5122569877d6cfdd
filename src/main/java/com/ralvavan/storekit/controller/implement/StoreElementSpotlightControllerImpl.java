/*
 * Resolves the issue manager once at construction and uses it to fetch either one issue by id or
 * the first ready-for-sale issue of a category. Both requests pass the same flag value. Both
 * callbacks report through the listener's single onIssueKioskGot method. Each callback filters
 * results the same way: an empty result is dropped when the 0x10000 bit is set in the returned
 * flags, and anything else is forwarded together with the error.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreElementSpotlightControllerInterface;

import java.util.List;

public class StoreElementSpotlightControllerImpl implements StoreElementSpotlightControllerInterface {

    /**
     * Taken from the application's kiosk kit manager factory in the constructor and shared by both
     * requests.
     */
    private IssueManagerInterface _issueManager;

    /**
     * The application singleton and its factory must already be available, because both are
     * dereferenced here.
     */
    public StoreElementSpotlightControllerImpl() {
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void getIssueKiosk(String issueId, final StoreElementSpotlightControllerListener listener) {
        // 259: request flags passed to the issue manager
        _issueManager.retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk issueKiosk, int flags, @NonNull ConnectionError error) {
                // With a null listener the request is still sent, but its result is discarded.
                if (listener != null) {
                    // a null result is only reported when the 0x10000 output flag is not set
                    if (issueKiosk != null ||
                            (flags & 0x10000) == 0) {
                        listener.onIssueKioskGot(issueKiosk, error);
                    }
                }

            }
        });
    }

    @Override
    public void getFirstIssueKioskFromCategory(String categoryId, final StoreElementSpotlightControllerListener listener) {
        // A limit of 1 combined with the ReadyForSale filter asks the server for at most one
        // issue, so the first list element is the only candidate.
        IssueCategoryQuery query = new IssueCategoryQuery.Builder(categoryId)
                .setLimit(1)
                .setIssueAvailability(ConnectionGlobals.IssueAvailability.ReadyForSale)
                .build();
        _issueManager.retrieveIssueKioskListForCategory(259, query, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> issuesKiosk, int flags, @NonNull ConnectionError error) {

                if (listener != null) {
                    // For example, an empty list with flags 0x10000 produces no callback, while an
                    // empty list with flags 0 reports null plus the error.
                    if ((issuesKiosk != null && !issuesKiosk.isEmpty()) ||
                            (flags & 0x10000) == 0) {
                        // A null or empty list becomes a null issue, matching what getIssueKiosk
                        // forwards when no issue is returned.
                        IssueKiosk issueKiosk = (issuesKiosk != null && !issuesKiosk.isEmpty()) ? issuesKiosk.get(0) : null;
                        listener.onIssueKioskGot(issueKiosk, error);
                    }
                }
            }
        });
    }
}
