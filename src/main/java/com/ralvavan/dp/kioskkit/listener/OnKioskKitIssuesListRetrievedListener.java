package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

/**
 * A list of issues; requestInfo holds "MoreToLoad" (Boolean).
 */
public interface OnKioskKitIssuesListRetrievedListener {

    void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> requestInfo, ConnectionError error);
}
