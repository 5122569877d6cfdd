/*
 * Checks what the app shows when started from its launcher intent. The launcher activity must be
 * StoreModelActivity, and its element list must show seven home elements from the catalogue server
 * in a fixed order. find walks a view tree depth-first for the first view of a type. showElements
 * builds an activity through setup and visible and waits until its first RecyclerView holds a
 * given number of children.
 */
package com.ralvavan.storekit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.view.cardview.StoreElementSpotlightView;
import com.ralvavan.storekit.view.containerview.StoreElementSubscriptionView;
import com.ralvavan.storekit.view.gridview.StoreElementGridView;
import com.ralvavan.storekit.view.listview.StoreElementListView;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The first view of that type under root (root included), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root is checked before its children, so a matching container wins over anything
        // inside it, and the first child subtree with a match ends the search.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof test in the loop condition keeps a leaf view from being cast to
        // ViewGroup.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the activity of the intent and waits until its element list shows count elements. */
    public static RecyclerView showElements(Class<? extends Activity> type, Intent intent, final int count) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Only the first RecyclerView under the decor view is used; the wait ends once it has
        // exactly count children.
        final RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return list.getChildCount() == count;
            }
        });
        return list;
    }

    /** The LAUNCHER activity shows the home store model of the catalogue server, its elements in order. */
    @Test
    @Config(qualifiers = "h1500dp")
    @SuppressWarnings("unchecked")
    public void launcherShowsTheHomeElementsInOrder() throws Exception {
        // The h1500dp tall-screen qualifier leaves room for all seven elements to be laid out as
        // children at once. The returned base URL prefixes the pages the web banners must load.
        String server = Catalog.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved through the package manager, so the test follows the
        // manifest's launcher entry rather than naming the activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(StoreModelActivity.class, type);
        RecyclerView list = showElements(type, launch, 7);

        // The image banner, the HTML banner, the video banner, the list, the grid, the spotlight card and the subscription offer.
        assertTrue(find(list.getChildAt(0), SimpleDraweeView.class).getController().toString().contains("images/banner_home.png"));
        assertEquals(server + "pages/welcome.html", shadowOf(find(list.getChildAt(1), WebView.class)).getLastLoadedUrl());
        assertEquals(server + "pages/trailer.html", shadowOf(find(list.getChildAt(2), WebView.class)).getLastLoadedUrl());
        assertTrue(list.getChildAt(3) instanceof StoreElementListView);
        assertTrue(list.getChildAt(4) instanceof StoreElementGridView);
        assertNotNull(find(list.getChildAt(5), StoreElementSpotlightView.class));
        assertTrue(list.getChildAt(6) instanceof StoreElementSubscriptionView);
        assertTrue(Screen.texts(list.getRootView()).containsAll(Arrays.asList("Home", "Magazines", "Daily Planet")));
    }
}
