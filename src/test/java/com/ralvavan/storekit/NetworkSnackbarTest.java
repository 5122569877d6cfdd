package com.ralvavan.storekit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkSnackbarTest {

    public static class ProbeActivity extends StoreModelActivity {
        int updates;

        @Override
        protected void onUpdate() {
            updates++;
        }
    }

    /** J2: connectivity lost, request failed, Retry, connectivity back. */
    @Test
    public void snackbarsFollowNetworkAndRequestErrors() {
        Context context = RuntimeEnvironment.getApplication();
        final ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(root, "No internet connection") != null;
            }
        });
        assertNotNull(Screen.findText(root, "Settings"));

        // A failed request while offline leaves the connectivity snackbar alone.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RequestManager.INTENT_NAME_ERROR));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return true;
            }
        });
        assertNull(Screen.findText(root, "Loading failed"));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(root, "No internet connection") == null;
            }
        });
        assertEquals(1, activity.updates);

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RequestManager.INTENT_NAME_ERROR));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(root, "Loading failed") != null;
            }
        });
        Screen.findText(root, "Retry").performClick();
        assertEquals(2, activity.updates);
    }
}
