/*
 * Binds a list of TitleWrapper items as rows of a single view type, with alternating row shading.
 */
package com.ralvavan.storekit.adapter;

import android.graphics.Color;

import com.ralvavan.storekit.data.TitleWrapper;
import com.ralvavan.storekit.view.listview.StoreElementListView;

import java.util.List;

public class StoreListCategoryAdapter extends StoreKitGenericAdapter {

    private List<TitleWrapper> _items;

    public StoreListCategoryAdapter(List<TitleWrapper> items, GenericAdapterFactory genericAdapterFactory) {
        // The base gets null and this adapter keeps its own list, which getItemCount and onBind
        // read, so the list must not be null.
        super(null, genericAdapterFactory);
        this._items = items;
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBind(GenericViewHolder holder, int position) {
        ((StoreElementListView) holder._genericItemView).setHasBackgroundColor(position % 2 == 0);
        holder._genericItemView.setBackgroundColor(Color.WHITE);
        holder.getGenericItemInterface().updateModel(_items.get(position));
    }
}
