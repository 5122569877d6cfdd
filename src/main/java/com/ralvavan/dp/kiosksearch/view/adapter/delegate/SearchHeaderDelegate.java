/*
 * Displays a SearchHeaderItem by inflating the search page header layout and pushing the item into
 * that layout's root view. The holder carries no fields. Binding casts the holder's itemView to
 * SearchHeaderView, so the layout's root must be that view type or binding throws
 * ClassCastException.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchHeaderItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchHeaderView;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * Adapter delegate for {@link SearchHeaderItem}.
 */

public class SearchHeaderDelegate implements AdapterDelegate<DisplayableItem> {

    @Override
    public int getViewType() {
        return R.layout.search_page_header;
    }

    @Override
    public boolean handles(List<DisplayableItem> items, int position) {
        // Selection is by runtime class, so subclasses of SearchHeaderItem are also handled here.
        return items.get(position) instanceof SearchHeaderItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false lets RecyclerView attach the view while still applying
        // the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);

        return new SearchHeaderHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull List<DisplayableItem> items, @NonNull RecyclerView.ViewHolder holder, int position) {
        ((SearchHeaderView) holder.itemView).updateModel((SearchHeaderItem) items.get(position));
    }

    /**
     * An empty subclass is enough because RecyclerView.ViewHolder is abstract.
     */
    private class SearchHeaderHolder extends RecyclerView.ViewHolder {
        private SearchHeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
