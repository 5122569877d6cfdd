package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

/**
 * The detail screen of the item named by EXTRA_ITEM_ID and EXTRA_ITEM_CLASS (the item's model
 * class: Issue, Category or Title).
 */
public class StoreKitDetailActivity extends StoreKitGenericActivity {

    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";

    protected String _itemId;
    protected Class _itemClass;
    protected FrameLayout _container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        _itemClass = (Class) getIntent().getSerializableExtra(EXTRA_ITEM_CLASS);
        _container = new FrameLayout(this);
        setContentView(_container);
    }
}
