package com.ralvavan.dp.kioskwidgets.data.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;

/**
 * What a cell view shows: an item's model, its kind of media and who hears its clicks.
 */
public class CellViewItem<T> {

    protected final String _id;
    protected final T _model;
    protected final FeaturedItemInfo.FeaturedItemMediaType _mediaType;
    protected final OnCellViewClick<T> _onCellViewClick;

    public CellViewItem(String id, T model, FeaturedItemInfo.FeaturedItemMediaType mediaType, OnCellViewClick<T> onCellViewClick) {
        _id = id;
        _model = model;
        _mediaType = mediaType;
        _onCellViewClick = onCellViewClick;
    }

    public String getId() {
        return _id;
    }

    public T getModel() {
        return _model;
    }

    public FeaturedItemInfo.FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public OnCellViewClick<T> getOnCellViewClick() {
        return _onCellViewClick;
    }
}
