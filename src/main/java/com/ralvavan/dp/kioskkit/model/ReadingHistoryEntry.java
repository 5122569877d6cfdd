/*
 * Keeps the key of a RemoteUserData record as the id of a read issue.
 */
package com.ralvavan.dp.kioskkit.model;

/**
 * An issue the user read.
 */
public class ReadingHistoryEntry {

    private final String _issueId;

    public ReadingHistoryEntry(RemoteUserData remoteUserData) {
        _issueId = remoteUserData.getKey();
    }

    public String getIssueId() {
        return _issueId;
    }
}
