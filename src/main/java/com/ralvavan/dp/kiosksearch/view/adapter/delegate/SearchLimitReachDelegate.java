/*
 * Shows the row for a SearchLimitReachItem with striped backgrounds and a click listener given at
 * construction. Unlike the other delegates, the listener is attached once, when the holder is
 * created, rather than on each bind. This works because the click passes only the view, with no
 * item-specific data.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchLimitReachItem;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * Adapter delegate for {@link SearchLimitReachItem}.
 */

public class SearchLimitReachDelegate implements AdapterDelegate<DisplayableItem> {

    /**
     * Passed unchanged to setOnClickListener, so every row built by this delegate shares this one
     * listener.
     */
    private View.OnClickListener _listener;

    public SearchLimitReachDelegate(View.OnClickListener listener) {
        _listener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.search_limit_item;
    }

    @Override
    public boolean handles(List<DisplayableItem> items, int position) {
        // Matched by runtime class, and the item itself is never read while binding.
        return items.get(position) instanceof SearchLimitReachItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);

        return new SearchLimitHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull List<DisplayableItem> items, @NonNull RecyclerView.ViewHolder holder, int position) {
        ((SearchLimitHolder)holder).bindModel(items, position);
    }

    private class SearchLimitHolder extends RecyclerView.ViewHolder {
        private SearchLimitHolder(View itemView) {
            super(itemView);
            // Setting the listener here rather than in bindModel means a recycled holder keeps it
            // without being set again.
            itemView.setOnClickListener(_listener);
        }

        /**
         * Only the position decides the background: even positions get white and odd positions
         * grey.
         */
        private void bindModel(List<DisplayableItem> items, int position) {
            itemView.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        }
    }
}
