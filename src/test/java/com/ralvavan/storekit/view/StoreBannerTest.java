/*
 * Opens store-model screens from the test catalogue and checks how the image, app-link, HTML and
 * video banners render, which activities their taps start and what they log. Each test starts the
 * catalogue server, whose base URL prefixes every expected image and page URL. Each test also
 * clears ShadowLog, so tracked() sees only events logged under the tracking tag during that test.
 * Started activities are read back one at a time through nextStarted().
 */
package com.ralvavan.storekit.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static com.ralvavan.storekit.AppStartTest.find;
import static com.ralvavan.storekit.AppStartTest.showElements;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreBannerTest {

    private String _server;

    @Before
    public void setUp() {
        _server = Catalog.start();
        ShadowLog.clear();
    }

    /**
     * Starts StoreModelActivity on the given store model; count is passed on to showElements
     * together with the intent.
     */
    private RecyclerView open(String storeModelId, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreModelActivity.class);
        intent.putExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY, storeModelId);
        return showElements(StoreModelActivity.class, intent, count);
    }

    /**
     * Each call takes the next recorded start from the application shadow, or null when there is
     * none.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Tracking events are read from the log under SKTrackingImpl.TAG, and each message text is the
     * whole event.
     */
    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SKTrackingImpl.TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    /** The image banner asks for its parallax image (1.6 x its height) and its overlay; a tap opens its store model and is tracked. */
    @Test
    public void imageBannerShowsItsImagesAndOpensItsStoreModel() {
        ViewGroup banner = (ViewGroup) open("home", 3).getChildAt(0);
        String images = "";
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof SimpleDraweeView) {
                // Controllers are joined by their toString, which is where the requested image
                // URIs appear.
                images += ((SimpleDraweeView) banner.getChildAt(i)).getController();
            }
        }
        int width = banner.getWidth();
        // The parallax request height 288 is 1.6 times the overlay's 180, and both requests use
        // the banner's own measured width.
        assertTrue(images, images.contains(_server + "images/banner_home.png?w=" + width + "&h=288&scale=FILL&format=JPG"));
        // The same image URI followed directly by a comma shows it is also requested with no size
        // query.
        assertTrue(images, images.contains(_server + "images/banner_home.png, "));
        assertTrue(images, images.contains(_server + "images/banner_overlay.png?w=" + width + "&h=180&scale=FILL"));
        assertTrue(Screen.texts(banner).contains("Discover our magazines"));

        banner.performClick();
        Intent started = nextStarted();
        assertEquals(StoreModelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("more", started.getStringExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY));
        // Exactly one event is logged: the tap, with the banner's element id and the home model.
        assertEquals("[SMStoreElement reference=Discover element=se_banner storeModel=home type=0]", tracked().toString());
    }

    /** A tap on a banner whose reference is an app link goes to the deep-link handler, whose intent starts. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void appLinkBannerGoesThroughTheDeepLinkHandler() {
        // The h1500dp qualifier gives the list room to lay out a third row; getChildAt reaches
        // only rows the RecyclerView has laid out.
        open("more", 3).getChildAt(2).performClick();
        Intent started = nextStarted();
        assertEquals("home", started.getStringExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY));
        assertTrue(started.getBooleanExtra("EXTRA_FROM_DEEPLINK", false));
    }

    /** The HTML banner loads its URL and routes its page's link taps; the video banner holds its video and tracks one play. */
    @Test
    public void htmlAndVideoBannersShowTheirPagesAndRouteTaps() {
        RecyclerView list = open("home", 3);
        WebView page = find(list.getChildAt(1), WebView.class);
        assertEquals(_server + "pages/welcome.html", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The shadow WebView loads nothing, so the finished-page callback is called by hand; only
        // after it does the page's container show and the placeholder image hide.
        client.onPageFinished(page, _server + "pages/welcome.html");
        assertEquals(View.VISIBLE, ((View) page.getParent()).getVisibility());
        assertEquals(View.INVISIBLE, find(list.getChildAt(1), SimpleDraweeView.class).getVisibility());

        // Link taps: a web link goes to the browser, an app link to the deep-link handler.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        // A true result means the client handled the URL itself, so the WebView does not navigate
        // to it.
        assertTrue(client.shouldOverrideUrlLoading(page, _server + "pages/trailer.html"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(_server + "pages/trailer.html", browser.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "kioskapp://storemodel?id=more"));
        assertEquals("more", nextStarted().getStringExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY));

        // The public-provider video plays in the banner's page; the first touch counts as its play.
        View video = list.getChildAt(2);
        assertEquals(_server + "pages/trailer.html", shadowOf(find(video, WebView.class)).getLastLoadedUrl());
        // Integer 16:9 height: a width of 400 would give 400 * 9 / 16 = 225.
        assertEquals(video.getWidth() * 9 / 16, video.getHeight());
        for (int i = 0; i < 2; i++) {
            // Two touches are sent, yet the tracked list below must hold one play event.
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        // The expected event has an empty videoName and the page URL as videoUrl.
        assertEquals("[StoreVideo videoName= videoUrl=" + _server + "pages/trailer.html videoId=se_video type=8]", tracked().toString());
    }
}
