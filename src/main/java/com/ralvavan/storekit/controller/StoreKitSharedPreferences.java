package com.ralvavan.storekit.controller;

import android.content.Context;

/**
 * The settings of the store screens, kept in the app's SharedPreferences.
 */
public class StoreKitSharedPreferences {

    private static final String STOREKIT_PREF = "StoreKitSharedPreferences";

    /**
     * The int kept under the key, or def when none is.
     */
    public static int getIntPref(Context context, String key, int def) {
        return context.getSharedPreferences(STOREKIT_PREF, Context.MODE_PRIVATE).getInt(key, def);
    }
}
