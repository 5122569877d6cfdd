package com.ralvavan.storekit.data;

/**
 * One row of a list: the data of the row and the view type that shows it.
 *
 * @param <T> the kind of data.
 */
public class StoreKitItem<T> {

    protected T _data;
    protected int _viewType;

    public StoreKitItem(String id, T data, int viewType) {
        _data = data;
        _viewType = viewType;
    }

    public T getData() {
        return _data;
    }

    public int getViewType() {
        return _viewType;
    }
}
