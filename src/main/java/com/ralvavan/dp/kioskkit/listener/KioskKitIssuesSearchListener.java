/*
 * Callback for an issue search: it hands back the matching issues, the search term used and a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Issues found by a search term.
 */
public interface KioskKitIssuesSearchListener {

    void onIssuesWithSearchTermRetrieved(List<Issue> issues, String searchTerm, ConnectionError error);
}
