package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Supplies what {@link StoreKitListBuilder} puts together: the layout holding the list, the
 * adapter over the list's dataset and the layout manager.
 *
 * @param <T> the kind of rows.
 */
public interface StoreKitListBuilderInterface<T> {

    /**
     * Inflates the layout into its host; it holds the RecyclerView.
     */
    View inflateLayout();

    RecyclerView.Adapter buildAdapter(List<T> dataset);

    RecyclerView.LayoutManager buildLayoutManager();
}
