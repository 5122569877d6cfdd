package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The store home: the elements of a store model, in order.
 */
public class StoreModelActivity extends StoreKitGenericActivity {

    public static final String EXTRA_STOREMODEL_KEY = "EXTRA_STOREMODEL_KEY";

    protected RecyclerView _elementList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _elementList = new RecyclerView(this);
        _elementList.setLayoutManager(new LinearLayoutManager(this));
        setContentView(_elementList);
    }
}
