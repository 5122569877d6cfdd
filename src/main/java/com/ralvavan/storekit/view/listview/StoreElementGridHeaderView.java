package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The header and items of a grid (root of sk_se_grid): the items in rows of
 * {@link #updateSpanCount(int)} columns, as high as they need.
 */
public class StoreElementGridHeaderView extends StoreElementListHeaderView {

    public StoreElementGridHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setNestedScrollingEnabled(false);
        return recyclerView;
    }

    public void updateSpanCount(int spanCount) {
        ((GridLayoutManager) _builder.getRecyclerView().getLayoutManager()).setSpanCount(spanCount);
    }
}
