package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Paginated listener for Web Services request
 */
public interface KioskKitIssuesPaginatedListener {

    /**
     * The title, its issues, the flags and any error all arrive in this one call.
     */
    public void onIssuesUpdated(Title title, List<Issue> issues, int flags, ConnectionError error);
}
