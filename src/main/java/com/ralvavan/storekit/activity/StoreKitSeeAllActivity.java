package com.ralvavan.storekit.activity;

/**
 * The see-all screen: every item of what EXTRA_ITEM_ID and EXTRA_ITEM_CLASS name (a category's or
 * a title's items).
 */
public class StoreKitSeeAllActivity extends StoreKitDetailActivity {

    @Override
    protected void showItem() {
        showItemGrid();
    }
}
