package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * A horizontally scrolling list that keeps the scroll position of each list it has shown, by id,
 * so a row reused for another list and back finds its place again.
 */
public class RecyclerViewHorizontal extends RecyclerView {

    private static final Map<String, Parcelable> sScrollStates = new HashMap<>();

    private String _uniqueId;

    public RecyclerViewHorizontal(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Names the list now shown: the position of the list shown so far is kept, the one kept for
     * this list comes back.
     */
    public void setUniqueId(String uniqueId) {
        if (_uniqueId != null) {
            sScrollStates.put(_uniqueId, getLayoutManager().onSaveInstanceState());
        }
        _uniqueId = uniqueId;
        Parcelable state = sScrollStates.get(uniqueId);
        if (state != null) {
            getLayoutManager().onRestoreInstanceState(state);
        }
    }
}
