package com.ralvavan.dp.kioskkit.model;

import java.util.Date;

/**
 * An issue the user read, and when.
 */
public class ReadingHistoryEntry {

    private final String _issueId;
    private final Date _date;

    public ReadingHistoryEntry(RemoteUserData remoteUserData) {
        _issueId = remoteUserData.getKey();
        _date = new Date(remoteUserData.getDate());
    }

    public String getIssueId() {
        return _issueId;
    }

    public Date getDate() {
        return _date;
    }
}
