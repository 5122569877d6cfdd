package com.ralvavan.storekit.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.List;

/**
 * Adapter of {@link StoreKitItem}s: each item's view type picks the view that the factory
 * creates, and the view is bound with the item's data.
 */
public class StoreKitGenericAdapter extends RecyclerView.Adapter<StoreKitGenericAdapter.GenericViewHolder> {

    /**
     * Creates the holder of a view type.
     */
    public interface GenericAdapterFactory {
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Holds a view that shows its model through {@link StoreKitGenericItemInterface}.
     */
    public static class GenericViewHolder<T extends View> extends RecyclerView.ViewHolder {

        protected T _genericItemView;

        public GenericViewHolder(T itemView) {
            super(itemView);
            _genericItemView = itemView;
        }

        public StoreKitGenericItemInterface getGenericItemInterface() {
            return (StoreKitGenericItemInterface) _genericItemView;
        }
    }

    protected List<StoreKitItem> _dataset;
    protected GenericAdapterFactory _genericAdapterFactory;

    public StoreKitGenericAdapter(List<StoreKitItem> dataset, GenericAdapterFactory genericAdapterFactory) {
        _dataset = dataset;
        _genericAdapterFactory = genericAdapterFactory;
    }

    @NonNull
    @Override
    public GenericViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return _genericAdapterFactory.onCreateGenericViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull GenericViewHolder holder, int position) {
        onBind(holder, position);
    }

    /**
     * Binds the view of the holder with the data of the item at that position.
     */
    @SuppressWarnings("unchecked")
    public void onBind(GenericViewHolder holder, int position) {
        holder.getGenericItemInterface().updateModel(_dataset.get(position).getData());
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        return _dataset.get(position).getViewType();
    }
}
