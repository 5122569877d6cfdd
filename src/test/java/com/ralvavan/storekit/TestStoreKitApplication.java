package com.ralvavan.storekit;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: the host gives SoLoader no native library folder.
 */
public class TestStoreKitApplication extends StoreKitApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
