/*
 * Offers two callbacks, one for a single updated Title and one for a list of them, and each passes
 * a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Titles fetched from the web service.
 */
public interface KioskKitTitleListener {

    void onTitleUpdated(Title title, ConnectionError error);

    void onTitlesUpdated(List<Title> titles, ConnectionError error);
}
