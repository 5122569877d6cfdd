package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

/**
 * The source of an issue, with its address.
 */
public interface KioskKitSourceListener {

    void onSourceRetrieved(Issue issue, Source source, ConnectionError error);
}
