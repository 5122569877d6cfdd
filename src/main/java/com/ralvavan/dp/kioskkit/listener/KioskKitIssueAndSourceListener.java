package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * The latest issue of a title and its source.
 */
public interface KioskKitIssueAndSourceListener {

    void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError error);
}
