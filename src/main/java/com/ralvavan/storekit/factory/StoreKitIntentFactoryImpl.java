/*
 * Maps each store screen to an explicit intent for its activity class. The intents carry no
 * extras, so callers add what the target screen needs before starting it.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.activity.StoreKitDetailActivity;
import com.ralvavan.storekit.activity.StoreKitSeeAllActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * The intents of the store's own activities.
 */
public class StoreKitIntentFactoryImpl implements StoreKitIntentFactoryInterface {

    /**
     * Each call builds a new Intent, so extras put on one intent never carry into the next.
     */
    @Override
    public Intent getStoreModelActivityIntent(Context context) {
        return new Intent(context, StoreModelActivity.class);
    }

    @Override
    public Intent getDetailActivityIntent(Context context) {
        return new Intent(context, StoreKitDetailActivity.class);
    }

    @Override
    public Intent getSeeAllActivityIntent(Context context) {
        return new Intent(context, StoreKitSeeAllActivity.class);
    }
}
