/*
 * Serves the issue detail screen with three independent loads: the issue itself, its title by
 * bundle id, and the other issues of the same title. Each call returns at once and answers through
 * its listener. None waits on another, but loadSimilarIssues needs an issue already in hand to
 * read its title bundle id and its id.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an issue through the issue manager, its title, and the other issues of its title.
 */
public class StoreKitIssueGenericDetailControllerImpl implements StoreKitIssueGenericDetailControllerInterface {

    /**
     * Kept only to build the issue service in loadSimilarIssues.
     */
    protected Context _context;

    public StoreKitIssueGenericDetailControllerImpl(Context context) {
        _context = context;
    }

    @Override
    public void loadIssue(String issueId, final StoreKitIssueGenericDetailControllerListener listener) {
        // The web service's answer alone (0x102, no local read first): one issue, whose purchase and
        // downloads the card follows, and which is missing only when the server does not know it.
        StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager().retrieveIssueKiosk(issueId, 258, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk result, int flags, @NonNull ConnectionError error) {
                listener.issueLoaded(result, error);
            }
        });
    }

    @Override
    public void getTitle(String titleBundleId, final TitleListener listener) {
        StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService().retrieveTitleByBundleID(titleBundleId, 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title result, int flags, @NonNull ConnectionError error) {
                // The listener receives the title and the flags; the connection error is not
                // passed on, so a failed lookup shows only as the title that came with it.
                listener.onTitleGot(result, flags);
            }
        });
    }

    @Override
    public void loadSimilarIssues(final IssueKiosk issue, final StoreKitIssueGenericDetailControllerListener listener) {
        // A new issue service is built for each call, from the stored context.
        new IssueServiceImpl(_context).retrieveIssuesForTitle(issue.getTitleBundleId(), 259, new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int flags, @NonNull ConnectionError error) {
                List<IssueKiosk> similarIssues = new ArrayList<>();
                // A null result gives an empty list, which still reaches the listener along with
                // the error.
                for (int i = 0; result != null && i < result.size(); i++) {
                    // Leaves out the issue being shown, matched by id; for example, issues A, B
                    // and C of a title with B on screen give A and C, in their original order.
                    if (!result.get(i).getId().equals(issue.getId())) {
                        similarIssues.add(new IssueKiosk(result.get(i)));
                    }
                }
                listener.similarIssuesLoaded(similarIssues, error);
            }
        });
    }
}
