package com.ralvavan.dp.connection.listener.issue;

/**
 * A listener for issue lists.
 */
public interface AllIssuesListener {
}
