package com.ralvavan.storekit.view.listview;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;

import java.util.List;

/**
 * What a list under a header shows: its id, title, whether it has a "see all" link, and its items
 * (null leaves the items shown) with the error of their load.
 */
public class StoreKitGenericListHeaderModel {

    protected String _id;
    protected String _title;
    protected boolean _hasSeeAll;
    protected List<StoreKitCellViewDTO> _dataset;
    protected ConnectionError _error;

    public StoreKitGenericListHeaderModel(String id, String title, boolean hasSeeAll, List<StoreKitCellViewDTO> dataset, ConnectionError error) {
        _id = id;
        _title = title;
        _hasSeeAll = hasSeeAll;
        _dataset = dataset;
        _error = error;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public boolean hasSeeAll() {
        return _hasSeeAll;
    }

    public List<StoreKitCellViewDTO> getDataset() {
        return _dataset;
    }

    public ConnectionError getError() {
        return _error;
    }
}
