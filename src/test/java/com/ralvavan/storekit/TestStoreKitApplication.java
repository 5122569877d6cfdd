package com.ralvavan.storekit;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.ralvavan.dp.connection.request.manager.RequestManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The application under Robolectric: the host gives SoLoader no native library folder, so Fresco
 * runs on its Java code paths (Java memory chunks and transcoder).
 */
public class TestStoreKitApplication extends StoreKitApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The request queue lives as long as the JVM: the requests that a test leaves in flight are
     * cancelled, so that their answers reach no screen while the next test's host is being set up.
     */
    @Override
    public void afterTest(Method method) {
        try {
            Field queue = RequestManager.class.getDeclaredField("_requestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(RequestManager.getInstance(this))).cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
