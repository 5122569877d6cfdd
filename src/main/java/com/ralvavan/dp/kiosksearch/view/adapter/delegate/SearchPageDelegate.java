/*
 * Renders a SearchPageItem in a SearchPageItemView row with striped backgrounds, and on click
 * passes the item's hit deeplink to an optional listener. Items are matched by class, and binding
 * casts the holder's root view, so the page-item layout must inflate a SearchPageItemView at its
 * root.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchPageItem;
import com.ralvavan.dp.kiosksearch.view.items.SearchPageItemView;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * Adapter delegate for {@link SearchPageItem}.
 */

public class SearchPageDelegate implements AdapterDelegate<DisplayableItem> {

    private OnPageClickListener _listener;

    public SearchPageDelegate(OnPageClickListener listener) {
        _listener = listener;
    }

    @Override
    public int getViewType() {
        return R.layout.search_page_item;
    }

    @Override
    public boolean handles(List<DisplayableItem> items, int position) {
        return items.get(position) instanceof SearchPageItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);

        return new SearchPageCardHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull List<DisplayableItem> items, @NonNull RecyclerView.ViewHolder holder, final int position) {
        // The item is final and captured by the click listener, so a click reports the item bound
        // to this view, not whatever occupies the position later.
        final SearchPageItem item = (SearchPageItem) items.get(position);
        SearchPageItemView v = (SearchPageItemView) holder.itemView;
        v.updateModel(item);
        // Even positions get white and odd positions grey, matching the issue and limit rows.
        v.setBackgroundResource(position % 2 == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    // The deeplink is read from the captured item's hit at click time. A null
                    // listener means the click is ignored.
                    _listener.onPageClick(item.getHit().getDeeplink());
                }
            }
        });
    }

    private class SearchPageCardHolder extends RecyclerView.ViewHolder {
        private SearchPageCardHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives only the deeplink string of the clicked page's hit, not the item.
     */
    public interface OnPageClickListener {
        void onPageClick(String deeplink);
    }
}
