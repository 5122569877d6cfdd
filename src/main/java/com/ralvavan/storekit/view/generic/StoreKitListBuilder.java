package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in its host view: the RecyclerView of the layout, with the adapter over the builder's
 * dataset and the layout manager that the {@link StoreKitListBuilderInterface} gives, and a
 * no-content view shown over the list after a failure.
 *
 * @param <T> the kind of rows.
 */
public class StoreKitListBuilder<T> {

    /**
     * A vertical list (view_generic_vertical_list) inflated into the host.
     */
    public abstract static class BaseVerticalListBuilder<T> implements StoreKitListBuilderInterface<T> {

        protected ViewGroup _host;

        public BaseVerticalListBuilder(ViewGroup host) {
            _host = host;
        }

        @Override
        public View inflateLayout() {
            return LayoutInflater.from(_host.getContext()).inflate(R.layout.view_generic_vertical_list, _host, true);
        }

        @Override
        public RecyclerView.LayoutManager buildLayoutManager() {
            return new LinearLayoutManager(_host.getContext());
        }
    }

    protected final List<T> _dataset = new ArrayList<>();
    protected final List<T> _tmpDataset = new ArrayList<>();
    protected RecyclerView _recyclerView;
    protected BaseListNoContentItemView _noContentView;

    /**
     * Inflates the layout and sets the list's layout manager and adapter.
     */
    public static <T> StoreKitListBuilder<T> buildUI(StoreKitListBuilderInterface<T> listBuilderInterface) {
        StoreKitListBuilder<T> builder = new StoreKitListBuilder<>();
        View layout = listBuilderInterface.inflateLayout();
        // Inflated into its host, the layout is the host's last child.
        builder._recyclerView = (RecyclerView) (layout instanceof RecyclerView ? layout : ((ViewGroup) layout).getChildAt(((ViewGroup) layout).getChildCount() - 1));
        builder._recyclerView.setLayoutManager(listBuilderInterface.buildLayoutManager());
        builder._recyclerView.setAdapter(listBuilderInterface.buildAdapter(builder._dataset));
        return builder;
    }

    /**
     * Shows these rows.
     */
    public void updateItems(List<T> items) {
        List<T> rows = new ArrayList<>(items);
        _dataset.clear();
        _dataset.addAll(rows);
        _recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the no-content view for the error over the list; a success hides it.
     */
    public void updateNoContentView(ConnectionError error) {
        if (ConnectionError.isSuccess(error)) {
            resetNoContent();
        } else {
            showNoContentView(error);
        }
    }

    /**
     * Shows the no-content view for the load's result over the list: "nothing to show" after a success.
     */
    public void showNoContentView(ConnectionError error) {
        if (_noContentView == null) {
            ViewGroup host = (ViewGroup) _recyclerView.getParent();
            _noContentView = (BaseListNoContentItemView) LayoutInflater.from(host.getContext()).inflate(R.layout.sk_no_content_item, host, false);
            host.addView(_noContentView);
        }
        _noContentView.updateModel(new NoContentDTO(error));
        _noContentView.setVisibility(View.VISIBLE);
    }

    public void resetNoContent() {
        if (_noContentView != null) {
            _noContentView.setVisibility(View.GONE);
        }
    }

    public RecyclerView getRecyclerView() {
        return _recyclerView;
    }

    public RecyclerView.Adapter getAdapter() {
        return _recyclerView.getAdapter();
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return _recyclerView.getLayoutManager();
    }

    /**
     * The rows shown; the adapter works on this list.
     */
    public List<T> getDataset() {
        return _dataset;
    }

    /**
     * A list to prepare rows in before {@link #updateItems(List)}.
     */
    public List<T> getTmpDataset() {
        return _tmpDataset;
    }
}
