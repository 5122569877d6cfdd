package com.ralvavan.dp.kiosksearch.view.adapter;

/**
 * A row of a search list. SearchAdapter compares rows by this id, so it must not be null.
 */
public interface DisplayableItem {

    String getItemId();
}
