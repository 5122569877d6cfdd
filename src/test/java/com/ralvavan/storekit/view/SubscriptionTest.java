/*
 * Drives the store's subscription flow under Robolectric against the local catalogue server, which
 * setUp starts before each test. Both tests end in an offer dialog: one reaches it by tapping the
 * home's subscription element, the other by a direct call to the subscription utility. The offer
 * helper waits for that dialog and hands back its list, and items copies the list's adapter
 * entries so the assertions compare plain values. The base URL kept from setUp builds the expected
 * banner image address.
 */
package com.ralvavan.storekit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.containerview.StoreElementSubscriptionView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralvavan.storekit.AppStartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The h2500dp qualifier sets a very tall screen, so the home's elements, the subscription element
 * among them, fit on it and are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2500dp")
public class SubscriptionTest {

    /**
     * Base URL returned by Catalog.start; the banner check matches image addresses against it.
     */
    private String _server;

    @Before
    public void setUp() {
        // Runs before each test so the app's server setting points back at the catalogue server
        // even if an earlier test pointed it at an unreachable port.
        _server = Catalog.start();
    }

    /** Waits for the offer dialog; gives its list of products. */
    private static ListView offer() {
        // Both checks are needed: the instanceof test skips other kinds of dialog, and isShowing
        // skips a dismissed dialog that is still the latest one.
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Reads through the adapter rather than the child views, so rows that are not laid out still
     * count; an empty adapter gives an empty list.
     */
    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    /** The home's subscription element shows its not-subscribed banner; a tap opens the offer of its SKUs, and the product chosen is refused as unpaid. */
    @Test
    public void subscriptionElementOpensTheOfferOfItsSkus() {
        // setup() runs create, start and resume, and visible() attaches the window so the views
        // get a size, which the tap coordinates below rely on.
        Activity home = Robolectric.buildActivity(StoreModelActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoreModelActivity.class)).setup().visible().get();
        final View root = home.getWindow().getDecorView();
        // The banner controller naming the not-subscribed image at the server's address shows that
        // the subscription state has loaded, so the tap below acts on a settled element.
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                StoreElementSubscriptionView element = find(root, StoreElementSubscriptionView.class);
                return element != null && String.valueOf(find(find(element, MediaBannerView.class), SimpleDraweeView.class).getController())
                        .contains(_server + "images/banner_subscribe.png");
            }
        });
        View element = find(root, StoreElementSubscriptionView.class);
        // A DOWN then an UP at the element's centre make one tap, as a finger would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            element.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, element.getWidth() / 2, element.getHeight() / 2, 0));
        }
        ListView products = offer();
        assertEquals(Arrays.<Object>asList("sub.planet.monthly  4.99", "sub.planet.yearly  49.99"), items(products));

        // Picks position 1, the yearly product; the clicked view itself is not needed, so null is
        // passed.
        products.performItemClick(null, 1, 1);
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
    }

    /** The offer of a title lists the title's subscription products with their prices. */
    @Test
    public void offerOfATitleListsItsProducts() {
        // No visible() is needed here, because the offer is opened by a direct call rather than a
        // tap.
        Activity activity = Robolectric.buildActivity(StoreModelActivity.class).setup().get();
        SubscriptionViewUtil.getInstance().displaySubscription(activity, "t2", "detailview");
        assertEquals(Arrays.<Object>asList("sub.tech.monthly  3.99"), items(offer()));
    }
}
