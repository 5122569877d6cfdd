/*
 * RecyclerView adapter that holds a list of displayable items and forwards view-type lookup,
 * holder creation and binding to a delegate manager. Subclasses fill that manager through
 * setDelegate during construction. update computes a DiffUtil diff between the held list and a new
 * one, refills the held list in place and dispatches fine-grained change notifications.
 */
package com.ralvavan.dp.kiosksearch.view.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager.AdapterDelegateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter using an {@link AdapterDelegateManager} to handle list items.
 */

public abstract class SearchAdapter extends RecyclerView.Adapter {

    private List<DisplayableItem> _items = new ArrayList<>();

    private AdapterDelegateManager<DisplayableItem> _adapterManager = new AdapterDelegateManager<>();

    public SearchAdapter() {
        // setDelegate runs inside this constructor, before any subclass field initializers, so
        // subclass registrations cannot rely on the subclass's own fields.
        setDelegate(_adapterManager);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return _adapterManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        _adapterManager.onBindViewHolder(_items, holder, position);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return _adapterManager.getItemViewType(_items, position);
    }

    public void setItems(List<DisplayableItem> items) {
        // Keeps the caller's list by reference and sends no notification. A later update clears
        // and refills this same list, so the list must be mutable and the caller will see it
        // change.
        _items = items;
    }

    public void update(final List<DisplayableItem> items) {
        DiffUtil.DiffResult res = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return _items.size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows match by id, so an item whose id stays the same but whose content changes
                // is reported as a change rather than a removal plus an insertion.
                return _items.get(oldItemPosition).getItemId().equals(items.get(newItemPosition).getItemId());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return _items.get(oldItemPosition).equals(items.get(newItemPosition));
            }
        });

        // The diff must be computed before this swap, because the callback reads _items as the old
        // list; clearing first would give an old size of zero. Dispatching after the swap means
        // the RecyclerView rebinds against the new data.
        _items.clear();
        _items.addAll(items);
        res.dispatchUpdatesTo(this);
    }

    /**
     * Subclasses register their AdapterDelegate instances on the manager they are given.
     */
    protected abstract void setDelegate(AdapterDelegateManager<DisplayableItem> delegateManager);
}
