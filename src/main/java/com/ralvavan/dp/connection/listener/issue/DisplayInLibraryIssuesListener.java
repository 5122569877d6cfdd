package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

/**
 * Interface used to manage add(and remove) in library.
 */
public interface DisplayInLibraryIssuesListener {

    /**
     * Return results about getUserLibraryIssues
     *
     * @param issues the list of IssueInfo found in user library
     * @param total  the number of entries found in the request (can be upper than the size of the list, depending the offset and the limit)
     * @param error  if an error occurred, null otherwise
     */
    void onGetUserLibraryIssuesFinished(final List<IssueInfo> issues, final int total, final ConnectionError error);

    /**
     * Return results about addInUserLibraryIssues
     *
     * @param idSuccess the list of succes
     * @param total     the total number of ids found in success
     * @param error     if an error occurred, null otherwise
     */
    void onAddInUserLibraryIssuesFinished(final List<String> idSuccess, final int total, final ConnectionError error);

    /**
     * Return results about removeFromUserLibraryIssues
     *
     * @param idSuccess the list of succes
     * @param total     total number of ids found in success
     * @param error     if an error occurred, null otherwise
     */
    void onRemoveFromUserLibraryIssuesFinished(final List<String> idSuccess, final int total, final ConnectionError error);
}
