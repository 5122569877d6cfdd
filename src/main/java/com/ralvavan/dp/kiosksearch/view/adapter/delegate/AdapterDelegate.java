package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Creates and binds the rows of one view type for AdapterDelegateManager.
 */
public interface AdapterDelegate<T> {

    /**
     * The view type, also the layout the rows are inflated from.
     */
    int getViewType();

    boolean handles(List<T> items, int position);

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(@NonNull List<T> items, @NonNull RecyclerView.ViewHolder holder, int position);
}
