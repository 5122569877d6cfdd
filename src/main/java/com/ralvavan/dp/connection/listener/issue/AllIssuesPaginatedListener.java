package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

/**
 * Interface used to manage result from an request as "getAllIssues".
 * Use it when you want to set an "_offset" and "_limit" on your query
 */
public interface AllIssuesPaginatedListener extends AllIssuesListener {

    /**
     * Return results about a request as allIssues with pagination.
     *
     * @param requestId the id of the request
     * @param issues    list of IssueInfo for application
     * @param total     total count of issues available into the context of the current query
     * @param error     if an error occurred, null otherwise
     */
    void onAllIssuesFinished(final String requestId, List<IssueInfo> issues, final int total, final ConnectionError error);

}
