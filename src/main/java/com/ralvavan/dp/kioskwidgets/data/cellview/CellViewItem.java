/*
 * Wraps the model of one cell. getModel hands out the model, and subclasses can read it directly
 * because the field is protected.
 */
package com.ralvavan.dp.kioskwidgets.data.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;

/**
 * What a cell view shows: an item's model.
 */
public class CellViewItem<T> {

    /**
     * Final, so an item keeps the same model object, although that object can still change.
     */
    protected final T _model;

    public CellViewItem(String id, T model, FeaturedItemInfo.FeaturedItemMediaType mediaType, OnCellViewClick<T> onCellViewClick) {
        _model = model;
    }

    public T getModel() {
        return _model;
    }
}
