package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Told an issue, then the issues like it.
 */
public interface StoreKitIssueGenericDetailControllerListener {

    void issueLoaded(IssueKiosk issue, ConnectionError error);

    void similarIssuesLoaded(List<IssueKiosk> issues, ConnectionError error);
}
