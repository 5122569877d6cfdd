package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.template.zavereader.activities.ZaveReaderActivity;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitDetailActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static com.ralvavan.dp.template.zavereader.ReaderLaunchTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final List<Intent> _handled = new ArrayList<>();

    @Before
    public void setUp() {
        Catalog.start();
    }

    /** Opens the link from outside the app: a browsable VIEW intent, to the activity that the manifest gives it. */
    private static Activity openFromOutside(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(StoreModelActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(StoreModelActivity.class, view).setup().get();
    }

    /** Hands the link to the deep-link handler as a banner does; the listener's answers go to _handled. */
    private void handle(Activity activity, String link) {
        StoreKitApplication.getInstance().getDeepLinkHandler().handleDeepLink(activity, Uri.parse(link), new OnDeepLinkHandledListener() {
            public void onDeepLinkHandled(@Nullable Intent intentToStart) {
                _handled.add(intentToStart);
            }
        }, null);
    }

    /** The screen an intent opens, its extras in key order, and whether it starts a new task. */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        for (String key : new TreeSet<>(intent.getExtras().keySet())) {
            Object value = intent.getExtras().get(key);
            text.append(' ').append(key).append('=').append(value instanceof Class ? ((Class) value).getSimpleName() : value);
        }
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        return text + ((intent.getFlags() & newTask) == newTask ? " (new task)" : "");
    }

    /** Waits until count activities have started, and gives their intents in the order they started (the shadow gives the latest first). */
    private static List<Intent> startedInOrder(final int count) {
        final List<Intent> started = new ArrayList<>();
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                List<Intent> latest = new ArrayList<>();
                for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    latest.add(0, intent);
                }
                started.addAll(latest);
                return started.size() >= count;
            }
        });
        return started;
    }

    private static String popup() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : null;
    }

    /** Issue, title, category, buy and storemodel links, current and old format, opened from outside the app: the right screen, in a new task; a buy link buys; an unknown issue shows no content. */
    @Test
    public void linksFromOutsideOpenTheirScreen() {
        String[][] cases = {
                {"kioskapp://issue?issue_id=i1", "kioskapp://issue/i1", "StoreKitDetailActivity EXTRA_ITEM_CLASS=Issue EXTRA_ITEM_ID=i1"},
                {"kioskapp://title?title_id=t1", "kioskapp://title/t1", "StoreKitDetailActivity EXTRA_ITEM_CLASS=Title EXTRA_ITEM_ID=t1"},
                {"kioskapp://category?category_id=c_mag", "kioskapp://category/c_mag", "StoreKitDetailActivity EXTRA_ITEM_CLASS=Category EXTRA_ITEM_ID=c_mag"},
                {"kioskapp://buy?issue_id=i2", "kioskapp://buy/i2", "StoreKitDetailActivity EXTRA_ITEM_CLASS=Issue EXTRA_ITEM_ID=i2 INTENT_BUY_ISSUE_KEY=true"},
                {"kioskapp://storemodel?id=more&storemodelLanguage=en", "kioskapp://storemodel/more?lang=en",
                        "StoreModelActivity EXTRA_FROM_DEEPLINK=true EXTRA_STOREMODEL_KEY=more lang=en"},
        };
        for (String[] links : cases) {
            for (int i = 0; i < 2; i++) {
                openFromOutside(links[i]);
                assertEquals(links[i], links[2] + " (new task)", describe(nextStarted()));
            }
        }
        // A buy link buys as the Buy button does: a priced issue goes to the app store, unpaid; a free one is acquired and downloads.
        Screen.waitForText(openDetail("kioskapp://buy?issue_id=i2"), "The purchase failed.");
        Screen.waitForText(openDetail("kioskapp://buy/i11"), "Read");
        // An unknown issue: the no-content view.
        Screen.waitForText(openDetail("kioskapp://issue?issue_id=nope"), "Nothing to show here yet.");
    }

    /** Opens the link from outside the app, then the detail screen it starts; gives that screen. */
    private static View openDetail(String link) {
        openFromOutside(link);
        return Robolectric.buildActivity(StoreKitDetailActivity.class, nextStarted()).setup().visible().get().getWindow().getDecorView();
    }

    /** The internal form, a malformed web link (browser), a malformed app link and an unknown issue (popups). */
    @Test
    public void internalMalformedAndUnknownLinks() {
        Activity activity = Robolectric.buildActivity(StoreModelActivity.class).setup().get();
        handle(activity, "aqfDeeplink://kioskapp/title/t2");
        assertEquals("StoreKitDetailActivity EXTRA_ITEM_CLASS=Title EXTRA_ITEM_ID=t2", describe(_handled.get(0)));
        // with a query; with a host alone: malformed
        handle(activity, "aqfDeeplink://kioskapp/issue?issue_id=i1");
        assertEquals("StoreKitDetailActivity EXTRA_ITEM_CLASS=Issue EXTRA_ITEM_ID=i1", describe(_handled.remove(1)));
        handle(activity, "aqfDeeplink://kioskapp");
        assertEquals(null, _handled.remove(1));
        assertEquals("Invalid link: This link cannot be opened.", popup());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        Uri web = Uri.parse(Catalog.start() + "pages/welcome.html");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        handle(activity, web.toString());
        assertEquals(Intent.ACTION_VIEW, _handled.get(1).getAction());
        assertEquals(web, _handled.get(1).getData());

        handle(activity, "kioskapp://shop");
        assertEquals(null, _handled.get(2));
        assertEquals("Invalid link: This link cannot be opened.", popup());

        handle(activity, "kioskapp://reader?issue_id=nope");
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return "Issue not found: This issue is not available.".equals(popup());
            }
        });
    }

    /** A reader link to a free issue, current and old format: its detail screen, then acquire, download and read at the link's place. */
    @Test
    public void readerLinksAcquireDownloadAndRead() {
        String[][] cases = {
                {"kioskapp://reader?issue_id=i6&locationType=0&page=2&reader=r-i6", "i6", "PAGE 2"},
                {"kioskapp://reader/i9?location_type=0&location=3", "i9", "PAGE 3"},
        };
        for (String[] link : cases) {
            openFromOutside(link[0]);
            List<Intent> started = startedInOrder(2);
            assertEquals("StoreKitDetailActivity EXTRA_ITEM_CLASS=Issue EXTRA_ITEM_ID=" + link[1] + " INTENT_READ_ISSUE_KEY=true", describe(started.get(0)));
            Robolectric.buildActivity(ZaveReaderActivity.class, started.get(1)).setup();
            Activity reader = Robolectric.buildActivity(ReaderPrivateActivity.class, nextStarted()).setup().get();
            String path = reader.getFilesDir() + "/zaves/_" + link[1] + "_" + link[1] + "-c";
            assertNotNull(Screen.findText(reader.getWindow().getDecorView(),
                    "document: " + path + "\ntype: folder\nissue: " + link[1] + "\nlocation: " + link[2]));
        }
        // Two reader links at once, each through its own handler: each issue, once downloaded, is read.
        Activity activity = Robolectric.buildActivity(StoreModelActivity.class).setup().get();
        for (String id : new String[]{"i1", "i3"}) {
            new StoreKitDeepLinkHandler().handleDeepLink(activity, Uri.parse("kioskapp://reader?issue_id=" + id), null, null);
        }
        TreeSet<String> read = new TreeSet<>();
        for (Intent intent : startedInOrder(2)) {
            read.add(intent.getStringExtra(IssueManagerImpl.EXTRA_ISSUE_ID));
        }
        assertEquals("[i1, i3]", read.toString());
    }
}
