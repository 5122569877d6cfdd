/*
 * Callback for a title search: it returns the matching titles with the search term used and a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Titles found by a search term.
 */
public interface KioskKitTitlesSearchListener {

    void onTitlesWithSearchTermRetrieved(List<Title> titles, String searchTerm, ConnectionError error);
}
