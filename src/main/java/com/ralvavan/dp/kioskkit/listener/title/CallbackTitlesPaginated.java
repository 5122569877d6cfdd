/*
 * Single-method callback that pages through titles, passing a moreToLoad flag and a
 * ConnectionError with each list.
 */
package com.ralvavan.dp.kioskkit.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * One page of titles.
 */
public interface CallbackTitlesPaginated {

    void callback(List<Title> titles, boolean moreToLoad, ConnectionError error);
}
