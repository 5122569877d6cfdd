package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Issues fetched from the web service, with their title when they share one.
 */
public interface KioskKitIssuesListener {

    void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error);
}
