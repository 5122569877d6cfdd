package com.ralvavan.storekit;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: the host gives SoLoader no native library folder, so Fresco
 * runs on its Java code paths (Java memory chunks and transcoder).
 */
public class TestStoreKitApplication extends StoreKitApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
