package com.ralvavan.storekit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.activity.StoreModelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** J1: the manifest's LAUNCHER entry opens the store-model activity on the application. */
    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensStoreModel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        assertTrue(activity instanceof StoreModelActivity);
        assertSame(context, StoreKitApplication.getInstance());
    }
}
