package com.ralvavan.dp.connection.model;

/**
 * A issue as the connection-layer listeners hand it on.
 */
public class IssueInfo {
}
