package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;

/**
 * Told when a cell view's item is clicked.
 */
public interface OnCellViewClick<T> {

    void onCellViewClick(CellViewItem<T> cellViewItem);
}
