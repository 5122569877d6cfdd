package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The list part of a list under a header: the "see all" link, the items with their list and
 * adapter, and the no-content row.
 */
public class StoreKitListHeaderBuilder {

    protected View _seeAllView;
    protected RecyclerView _recyclerView;
    protected BaseListNoContentItemView _noContentView;
    protected List<StoreKitCellViewDTO> _dataset = new ArrayList<>();
    protected RecyclerView.Adapter _adapter;

    public StoreKitListHeaderBuilder(View seeAllView, RecyclerView recyclerView, BaseListNoContentItemView noContentView) {
        _seeAllView = seeAllView;
        _recyclerView = recyclerView;
        _noContentView = noContentView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        _adapter = adapter;
        _recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return _adapter;
    }

    public RecyclerView getRecyclerView() {
        return _recyclerView;
    }

    /**
     * The items shown; after a change, notify the adapter.
     */
    public List<StoreKitCellViewDTO> getDataset() {
        return _dataset;
    }

    public void setSeeAllVisibility(boolean visible) {
        _seeAllView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the no-content row, for that load error, when there are no items; hides it otherwise.
     */
    public void setNoContent(ConnectionError error) {
        if (_dataset.isEmpty()) {
            _noContentView.updateModel(new NoContentDTO(error));
            _noContentView.setVisibility(View.VISIBLE);
        } else {
            resetNoContent();
        }
    }

    public void resetNoContent() {
        _noContentView.setVisibility(View.GONE);
    }

    public boolean isNoContentVisible() {
        return _noContentView.getVisibility() == View.VISIBLE;
    }
}
