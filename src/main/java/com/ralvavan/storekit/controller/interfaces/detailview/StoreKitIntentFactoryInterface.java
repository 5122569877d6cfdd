package com.ralvavan.storekit.controller.interfaces.detailview;

import android.content.Context;
import android.content.Intent;

/**
 * Makes the intents of the store's screens. The caller adds the extras: EXTRA_STOREMODEL_KEY for a
 * store model; EXTRA_ITEM_ID and EXTRA_ITEM_CLASS for a detail or see-all screen.
 */
public interface StoreKitIntentFactoryInterface {

    Intent getStoreModelActivityIntent(Context context);

    Intent getDetailActivityIntent(Context context);

    Intent getSeeAllActivityIntent(Context context);
}
