/*
 * Routes RecyclerView adapter calls to delegates keyed by view type. getItemViewType asks each
 * delegate in turn whether it handles a position and returns the key of the first that does.
 * onCreateViewHolder and onBindViewHolder then look up the delegate by that view type. Delegates
 * must be added before the adapter asks for types.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.dp.kiosksearch.view.adapter.delegate.AdapterDelegate;

import java.util.List;

public class AdapterDelegateManager<T>
{
    /**
     * SparseArrayCompat keeps its keys sorted, so getItemViewType tries delegates in ascending
     * view-type order, not in the order they were added.
     */
    private SparseArrayCompat<AdapterDelegate<T>> _delegates = new SparseArrayCompat<>();

    public AdapterDelegateManager<T> addDelegate(@NonNull AdapterDelegate<T> delegate)
    {
        // put replaces any delegate already registered for the same viewType
        _delegates.put(delegate.getViewType(), delegate);

        return this;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // An unregistered viewType makes get return null, and the call on it then throws
        // NullPointerException.
        return _delegates.get(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(List<T> items, RecyclerView.ViewHolder holder, int position)
    {
        // The holder's own view type is used, which was produced by getItemViewType for this item.
        _delegates.get(holder.getItemViewType()).onBindViewHolder(items, holder, position);
    }

    public int getItemViewType(@NonNull List<T> items, int position)
    {
        int delegatesCount = _delegates.size();
        for (int i = 0; i < delegatesCount; i++)
        {
            AdapterDelegate<T> delegate = _delegates.valueAt(i);

            if (delegate.handles(items, position))
            {
                return _delegates.keyAt(i);
            }
        }
        // Reached when no delegate claims the position, for example an item class with no
        // registered delegate.
        throw new NullPointerException("No AdapterDelegate matches position=" + position + " in items");
    }
}
