package com.ralvavan.storekit.view.detailview.issue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.appstore.AppStoreAccess;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.activity.StoreKitDetailActivity;
import com.ralvavan.storekit.activity.StoreKitFullscreenDialog;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;
import com.ralvavan.storekit.view.cardview.StoreElementSpotlightView;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;
import com.ralvavan.storekit.view.restore.RestoreDialog;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;
import com.ralvavan.utils.observer.AFIObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.ralvavan.dp.template.zavereader.ReaderLaunchTest.nextStarted;
import static com.ralvavan.storekit.AppStartTest.find;
import static com.ralvavan.storekit.AppStartTest.showElements;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The issue detail screen, its action buttons and the fullscreen cover; the spotlight cards.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDetailTest {

    private String _server;
    private ActivityController<StoreKitDetailActivity> _detail;

    @Before
    public void setUp() {
        _server = Catalog.start();
        ShadowLog.clear();
    }

    /** Opens the detail screen of the issue, as the intent factory's intents do; waits for the end of loading and for its rows; gives its highlight card. */
    private StoreKitHighlightIssueView open(String issueId, final int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreKitDetailActivity.class)
                .putExtra(StoreKitDetailActivity.EXTRA_ITEM_ID, issueId).putExtra(StoreKitDetailActivity.EXTRA_ITEM_CLASS, Issue.class);
        _detail = Robolectric.buildActivity(StoreKitDetailActivity.class, intent).setup().visible();
        final View decor = _detail.get().getWindow().getDecorView();
        final RecyclerView list = find(decor, RecyclerView.class);
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(decor, "Loading…") == null && list.getChildCount() == rows;
            }
        });
        return (StoreKitHighlightIssueView) list.getChildAt(0);
    }

    /** The labels of the shown buttons, then the download progress text. */
    private static String state(StoreKitHighlightIssueView card) {
        return Screen.texts(card._buttonContainer) + " " + card._issueProgressText.getText();
    }

    private static void waitForState(final StoreKitHighlightIssueView card, final String state) {
        try {
            Screen.waitFor(new Screen.Condition() {
                public boolean holds() {
                    // Time passes as on a device, so the buttons' transitions run to their end.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    return state.equals(state(card));
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("still " + state(card), e);
        }
        // and it lasts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(state, state(card));
    }

    /** Taps the enabled button that shows the label. */
    private static void tap(View root, String label) {
        View button = (View) Screen.findText(root, label).getParent();
        assertTrue(label, button.isEnabled());
        button.performClick();
    }

    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SKTrackingImpl.TAG)) {
            events.add(item.msg.replaceAll(".* type=", ""));
        }
        return events;
    }

    /** The highlight card (cover, name, date, title, buttons) above the other issues of its title; a tap on the cover shows it alone, full screen. */
    @Test
    public void detailShowsTheIssueTheOtherIssuesOfItsTitleAndItsCover() {
        StoreKitHighlightIssueView card = open("i1", 4);
        String date = StoreKitDateFormat.customFormat(RuntimeEnvironment.getApplication(), new Date(1764049600000L));
        // The subscription state comes after the issue, so the buttons settle last.
        waitForState(card, "[Get preview, Subscribe, Free] ");
        assertEquals(Arrays.asList("Daily Planet 1 December", date, "Daily Planet", "Get preview", "Subscribe", "Free"), Screen.texts(card));
        assertEquals("Daily Planet 1 December", _detail.get().getTitle());
        assertTrue(card._issueCoverImage.getController().toString().contains(_server + "images/cover_i1.png?v=1&w=140&h=186"));
        RecyclerView list = (RecyclerView) card.getParent();
        for (int i = 1; i < 4; i++) {
            assertEquals("Daily Planet " + (5 - i) + " December", Screen.texts(list.getChildAt(i)).get(0));
        }

        // An issue alone in its title: its card, with no other row.
        waitForState(open("i13", 1), "[Free] ");
        // Then an issue that cannot be had: loading ends, over the issue shown.
        final View decor = _detail.get().getWindow().getDecorView();
        find(decor, StoreKitIssueDetailView.class).updateModel("nowhere");
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(decor, "Loading…") == null;
            }
        });

        card._issueCoverImage.performClick();
        Intent cover = nextStarted();
        assertEquals(_server + "images/cover_i1.png?v=1&w=320&h=470", cover.getStringExtra("IMAGE_REQUESTED_URL"));
        Activity fullscreen = Robolectric.buildActivity(StoreKitFullscreenDialog.class, cover).setup().get();
        ViewGroup content = fullscreen.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        String image = ((SimpleDraweeView) content.getChildAt(0)).getController().toString();
        assertTrue(image, image.contains(cover.getStringExtra("IMAGE_REQUESTED_URL")) && image.contains(cover.getStringExtra("IMAGE_CACHED_URL") + ","));
    }

    /** A free issue is acquired, downloaded with progress, read, deleted after "yes", then a download is cancelled halfway; the buttons follow, each action is tracked. */
    @Test
    public void freeIssueIsAcquiredDownloadedReadDeletedAndCancelled() {
        final StoreKitHighlightIssueView card = open("i3", 4);
        waitForState(card, "[Get preview, Subscribe, Free] ");
        final List<String> states = new ArrayList<>();
        card._issueKiosk.addObserver(new AFIObserver<IssueKiosk>() {
            public void updateModel(IssueKiosk model) {
                states.add(state(card));
            }
        });
        tap(card, "Free");
        waitForState(card, "[Delete, Subscribe, Read] ");
        // While it downloads, Cancel shows; how many intermediate states are seen depends on the download's speed.
        assertTrue(states.toString(), states.containsAll(Arrays.asList("[Subscribe, Download] ", "[Cancel, Subscribe, Read] 100 %")));
        assertEquals("KioskElement issue=i3 title=t1 source=i3-c view=detailview type=11", ShadowLog.getLogsForTag(SKTrackingImpl.TAG).get(0).msg);

        tap(card, "Read");
        Intent reader = nextStarted();
        assertEquals(IssueManagerImpl.ZAVE_READER_ACTIVITY, reader.getComponent().getClassName());
        assertEquals("i3", reader.getStringExtra(IssueManagerImpl.EXTRA_ISSUE_ID));
        // Back from the reader: the system hides the detail's window while the reader covers it, then shows it again.
        View decor = _detail.get().getWindow().getDecorView();
        decor.setVisibility(View.INVISIBLE);
        decor.setVisibility(View.VISIBLE);

        tap(card, "Delete");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this issue from the device?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForState(card, "[Subscribe, Download] ");

        // The next download is cancelled as soon as its Cancel button shows.
        card._issueKiosk.addObserver(new AFIObserver<IssueKiosk>() {
            public void updateModel(IssueKiosk model) {
                if (Screen.findText(card, "Cancel") != null) {
                    model.removeObserver(this);
                    tap(card, "Cancel");
                }
            }
        });
        tap(card, "Download");
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return tracked().contains("16");
            }
        });
        waitForState(card, "[Subscribe, Download] ");
        assertEquals(Arrays.asList("11", "13", "15", "17", "13", "16"), tracked());
        // Opened again, with no account: it stays acquired on this device.
        waitForState(open("i3", 4), "[Subscribe, Download] ");
    }

    /** A priced issue goes to the app store, which answers unpaid: the failure snackbar, and it stays to buy, its preview read; one bought before shows the restore dialog; a restricted issue's buttons are
     * disabled; one for logged-in readers asks an anonymous one to log in. */
    @Test
    public void pricedIssueIsNotPaidAndRestrictedIssueIsDisabled() {
        StoreKitHighlightIssueView card = open("i5", 3);
        waitForState(card, "[Get preview, Subscribe, Buy 2.99] ");
        tap(card, "Buy 2.99");
        Screen.waitForText(card.getRootView(), "The purchase failed.");
        assertEquals("[Get preview, Subscribe, Buy 2.99] ", state(card));
        assertEquals(Arrays.asList("12"), tracked());
        // its preview can be had and read, while another issue's preview downloads: the end of each download is tracked
        StoreKitHighlightIssueView other = open("i9", 2);
        waitForState(other, "[Get preview, Free] ");
        tap(card, "Get preview");
        tap(other, "Get preview");
        waitForState(card, "[Read preview, Subscribe, Buy 2.99] ");
        waitForState(other, "[Read preview, Free] ");
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return Collections.frequency(tracked(), "15") == 2;
            }
        });
        tap(card, "Read preview");
        assertEquals("i5-p", nextStarted().getStringExtra(IssueManagerImpl.EXTRA_SOURCE_ID));

        // bought before, on another device: the app store says so, and the restore dialog shows
        AppStoreAccess.own("i8");
        card = open("i8", 2);
        tap(card, "Buy 1.99");
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() instanceof RestoreDialog;
            }
        });
        assertEquals("You already own this item: it is restored to your library.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        StoreKitHighlightIssueView restricted = open("i7", 3);
        waitForState(restricted, "[Get preview, Subscribe, Restricted] ");
        assertFalse(restricted._buttonContainer._btnPrimary.isEnabled());
        card = open("i4", 4);
        assertEquals("[Log in] ", state(card));
        logIn(card, "reader@example.com", "wrong");
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return "The login failed.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("[Log in] ", state(card));
        logIn(card, "reader@example.com", "secret");
        waitForState(card, "[Get preview, Subscribe, Free] ");
        // The restricted issue's buttons, enabled again as at the end of a download, stay restricted.
        restricted._buttonContainer.enableControl();
        assertFalse(restricted._buttonContainer._btnPrimary.isEnabled());

        // A button view built in code, with a context alone, has its buttons.
        HighlightButtonView built = new HighlightButtonView(_detail.get());
        built.enableControl();
        assertTrue(built._btnPrimary.isEnabled());
    }

    /** Taps Log in, and fills and validates the login popup. */
    private static void logIn(StoreKitHighlightIssueView card, String login, String password) {
        tap(card, "Log in");
        android.support.v7.app.AlertDialog popup = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) find(popup.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) fields.getChildAt(0)).setText(login);
        ((EditText) fields.getChildAt(1)).setText(password);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The spotlight card of the home (an issue) and of "more" (a category's first issue for sale); a tap opens the issue's detail and is tracked, with its title. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void spotlightCardsShowTheirIssueAndOpenItsDetail() {
        String[][] cases = {{"home", "7", "5", "Spotlight", "Tech Today: Robots", "i5", "Buy 2.99"},
                {"more", "3", "0", "New in magazines", "Garden Life Winter", "i10", "Buy 3.49"}};
        for (final String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreModelActivity.class).putExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY, c[0]);
            final StoreElementSpotlightView card = find(showElements(StoreModelActivity.class, intent, Integer.parseInt(c[1])).getChildAt(Integer.parseInt(c[2])), StoreElementSpotlightView.class);
            Screen.waitFor(new Screen.Condition() {
                public boolean holds() {
                    return Screen.texts(card).contains(c[4]);
                }
            });
            assertEquals(Arrays.asList(c[3], c[4]), Screen.texts(card).subList(0, 2));
            assertTrue(Screen.texts(card).contains(c[6]));
            assertTrue(card._issueCoverImage.getController().toString().contains(_server + "images/cover_" + c[5] + ".png?v=1&w=140"));
            card._issueCoverImage.performClick();
            Intent detail = nextStarted();
            assertEquals(StoreKitDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(c[5], detail.getStringExtra(StoreKitDetailActivity.EXTRA_ITEM_ID));
            assertEquals(Issue.class, detail.getSerializableExtra(StoreKitDetailActivity.EXTRA_ITEM_CLASS));
        }
        assertEquals("SEContainer issue=i5 title=t2 element=se_card reference=Spotlight/Tech Today: Robots storeModel=home view=se_spotlightReference type=4",
                ShadowLog.getLogsForTag(SKTrackingImpl.TAG).get(0).msg);
    }
}
