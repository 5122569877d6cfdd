/*
 * Callback for a paged request of titles' latest issues. Titles and issues arrive as two separate
 * lists, and the moreToLoad flag says whether a further page can be requested.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * The latest issues of some titles, one page.
 */
public interface KioskKitTitleIssuesPaginatedListener {

    void onTitlesLatestIssuesGot(List<Title> titles, List<Issue> allIssues, boolean moreToLoad, ConnectionError error);
}
