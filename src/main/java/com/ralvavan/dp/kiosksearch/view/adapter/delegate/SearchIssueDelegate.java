/*
 * Shows a SearchIssueItem in a SearchIssueItemView row, striping backgrounds by position, and
 * reports row clicks to the listener given at construction. Each bind pushes the item into the
 * view, sets the background and installs a fresh click listener that captures that item. Binding
 * casts the holder's root view, so the inflated layout's root must be a SearchIssueItemView.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchIssueItemView;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * Adapter delegate for {@link SearchIssueItem}.
 */

public class SearchIssueDelegate implements AdapterDelegate<DisplayableItem> {

    private OnSearchIssueClickListener _listener;

    /**
     * The listener may be null, in which case clicks do nothing.
     */
    public SearchIssueDelegate(OnSearchIssueClickListener listener) {
        _listener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.search_issue_item;
    }

    @Override
    public boolean handles(List<DisplayableItem> items, int position) {
        return items.get(position) instanceof SearchIssueItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);

        return new SearchIssueCardHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final List<DisplayableItem> items, @NonNull RecyclerView.ViewHolder holder, final int position) {
        final SearchIssueItem item = (SearchIssueItem) items.get(position);
        SearchIssueItemView v = (SearchIssueItemView) holder.itemView;
        v.updateModel(item);
        // Even positions get white and odd positions grey, for example 0 white, 1 grey, 2 white.
        // The stripe is set only at bind, so rows shifted by an insertion keep their old color
        // until they are rebound.
        v.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        // A new listener is installed on every bind, so a recycled view never reports the item it
        // showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // The item is captured at bind, so a click reports the issue the row shows,
                    // even after rows were inserted or moved above it without rebinding it.
                    _listener.onIssueClick(item);
                }
            }
        });
    }

    private class SearchIssueCardHolder extends RecyclerView.ViewHolder {
        private SearchIssueCardHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the issue item captured when the clicked row was bound.
     */
    public interface OnSearchIssueClickListener {
        void onIssueClick(SearchIssueItem item);
    }

}
