/*
 * Drives a store-model screen through connectivity and request-error broadcasts and checks which
 * snackbar shows after each one. Connectivity changes go through the shadowed ConnectivityManager
 * plus a system CONNECTIVITY_ACTION broadcast, and request failures go through a local
 * RequestManager error broadcast. Each step waits on Screen.waitFor before it asserts. Reloads are
 * detected by the list's adapter being replaced, so the adapter is captured before each action
 * that should reload.
 */
package com.ralvavan.storekit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.test.Catalog;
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

    /** Waits until the store-model activity's element list has another adapter: the store model was loaded again. */
    private static void waitForReload(final RecyclerView list, final Object adapter) {
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                // With adapter null this waits for the first adapter; otherwise it needs a
                // non-null adapter different from the captured one, so an unchanged or cleared
                // adapter keeps it waiting.
                return list.getAdapter() != null && list.getAdapter() != adapter;
            }
        });
    }

    /** Connectivity lost, request failed, Retry, connectivity back. */
    @Test
    public void snackbarsFollowNetworkAndRequestErrors() {
        Catalog.start();
        Context context = RuntimeEnvironment.getApplication();
        StoreModelActivity activity = Robolectric.buildActivity(StoreModelActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        RecyclerView list = AppStartTest.find(root, RecyclerView.class);
        // Waits for the first load, so later adapter captures refer to a loaded model.
        waitForReload(list, null);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network reads as offline; the broadcast is what makes the app check it
        // again.
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(root, "No internet connection") != null;
            }
        });
        // The offline snackbar also carries a Settings action.
        assertNotNull(Screen.findText(root, "Settings"));

        // A failed request while offline leaves the connectivity snackbar alone.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RequestManager.INTENT_NAME_ERROR));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return true;
            }
        });
        assertNull(Screen.findText(root, "Loading failed"));

        // Captured before reconnecting, so the wait after the reconnect can see the model load
        // again.
        Object loaded = list.getAdapter();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(root, "No internet connection") == null;
            }
        });
        waitForReload(list, loaded);

        // Now online, the same error broadcast does show the request-error snackbar.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RequestManager.INTENT_NAME_ERROR));
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(root, "Loading failed") != null;
            }
        });
        // Captured again, so the Retry click has to produce a new adapter rather than count the
        // reload from reconnecting.
        loaded = list.getAdapter();
        Screen.findText(root, "Retry").performClick();
        waitForReload(list, loaded);

        // A message coloured on request takes the colour asked for.
        Spanned message = (Spanned) SKSnackbar.getTextColor("Retry", 0xFF123456);
        // Index 0 is the first ForegroundColorSpan over the whole text; if getSpans found none it
        // returns an empty array and this index throws.
        assertEquals(0xFF123456, message.getSpans(0, message.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }
}
