/*
 * Drives the search screens under Robolectric. It covers opening search from home, with recent
 * queries, clearing and voice input; paged issue results leading to an issue detail or a page
 * search, then the reader; an issue row's click after the list changed; the bottom-anchored swipe
 * layout; and the offline view. Most waits go through settle, which moves the main looper's clock
 * on in 50 ms steps until a condition holds. nextStarted, row, assertRecent and waitForRows are
 * conditions built on it. The tests read package-visible fields of the activities (_editText,
 * _recentRecycler, _topBar). Each next activity is built by hand from the intent the previous one
 * fired.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.kioskkit.service.search.SearchRecentItem;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchIssueDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.framework.utils.widgets.ImprovedSwipeRefreshLayout;
import com.ralvavan.dp.template.zavereader.activities.ZaveReaderActivity;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitDetailActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /** Counts how often the screen finishes. */
    public static class ProbeSearchActivity extends SearchKioskActivity {
        /**
         * Counted before the real finish runs, so a second call is counted even while the activity
         * is already finishing.
         */
        int finishes;

        @Override
        public void finish() {
            finishes++;
            super.finish();
        }
    }

    @Before
    public void setUp() {
        Catalog.start();
    }

    /** Runs the main looper, its clock going on (animations, delayed tasks), until the condition holds. */
    static void settle(Screen.Condition condition) {
        // At most 400 rounds of 50 ms looper time, about 20 s of clock. The 10 ms real sleep lets
        // work on other threads move on between rounds.
        for (int i = 0; !condition.holds(); i++) {
            assertTrue("condition not reached", i < 400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity started by this one or by the application. */
    static Intent nextStarted(final Activity activity) {
        final Intent[] started = new Intent[1];
        settle(new Screen.Condition() {
            public boolean holds() {
                // The activity's own record is tried first. Starts made through the application
                // context land in the application's shadow instead.
                started[0] = shadowOf(activity).getNextStartedActivity();
                if (started[0] == null) {
                    started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The view of the list's row at that position, scrolled into sight. */
    static View row(final RecyclerView list, final int position) {
        // A holder for a position out of sight stays null until layout places it. Scrolling there
        // first and settling brings it in.
        list.scrollToPosition(position);
        settle(new Screen.Condition() {
            public boolean holds() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with that id in each row of the list ("-" for a row without it). */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // The "-" lets rows without that view, such as a counter or header, keep their place.
        // Index i of the result is then adapter position i.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).findViewById(id);
            texts.add(text == null ? "-" : text.getText().toString());
        }
        return texts;
    }

    private static void assertRecent(final SearchRecentActivity screen, final String... queries) {
        settle(new Screen.Condition() {
            public boolean holds() {
                // Both the visible flag and the count must match, so a hidden list of the right
                // size does not pass.
                return screen.isRecentListVisible() && screen._recentRecycler.getAdapter().getItemCount() == queries.length;
            }
        });
        assertEquals(Arrays.asList(queries), column(screen._recentRecycler, R.id.recent_query));
    }

    /** Types the query and runs it from the keyboard's search key. */
    private static void search(SearchKioskActivity screen, String query) {
        // Fires the search action straight on the field, as the keyboard's search key would.
        screen._editText.setText(query);
        screen._editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for the list of the fragment shown to hold that many rows. */
    private static RecyclerView waitForRows(final SearchKioskActivity screen, final int count) {
        final RecyclerView[] list = new RecyclerView[1];
        settle(new Screen.Condition() {
            public boolean holds() {
                // The fragment in the root container is swapped (results, page search), so it is
                // looked up again on every poll. A fragment without a view yet gives null.
                Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.search_fragment_root_view);
                list[0] = shown == null || shown.getView() == null ? null : (RecyclerView) shown.getView().findViewById(R.id.search_content_view);
                return list[0] != null && list[0].getAdapter().getItemCount() == count;
            }
        });
        return list[0];
    }

    /** Scrolls to the end of the list and touches it there, as a user pulling for more. */
    private static void scrollToEnd(RecyclerView list) {
        // row() only brings the last row into sight. The two-second idle lets scrolling and
        // animations end before the down event reaches the list's parent.
        row(list, list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The home's search action opens the search screen: recent queries newest first, prefix filter, clear, voice, back. */
    @Test
    public void searchScreenFromHome() {
        SearchServiceInterface service = StoreKitApplication.getInstance().getKioskKitServiceFactory().getSearchService();
        // Saved two hours and one minute ago, so "space" is newer and listed first.
        service.saveRecentQuery(new SearchRecentItem("storm", System.currentTimeMillis() - 7200000));
        service.saveRecentQuery(new SearchRecentItem("space", System.currentTimeMillis() - 60000));

        Activity home = Robolectric.buildActivity(StoreModelActivity.class).setup().get();
        View action = home.getWindow().getDecorView().findViewById(R.id.action_search);
        assertEquals("Search", action.getContentDescription().toString());
        action.performClick();
        // The home fires the start. The test builds a ProbeSearchActivity from that intent so that
        // finish() calls get counted.
        Intent started = nextStarted(home);
        assertEquals(SearchKioskActivity.class.getName(), started.getComponent().getClassName());
        final ProbeSearchActivity screen = Robolectric.buildActivity(ProbeSearchActivity.class, started).setup().get();
        assertRecent(screen, "space", "storm");

        // The user is in the field (Robolectric's activity reports the focus it is given).
        shadowOf(screen).setCurrentFocus(screen._editText);
        // "st" keeps "storm" and drops "space".
        screen._editText.setText("st");
        assertRecent(screen, "storm");
        // With text in the field, this button clears it. With the field empty, the same button
        // starts voice input, as the taps below show.
        screen.findViewById(R.id.clear_or_speak).performClick();
        assertEquals("", screen._editText.getText().toString());
        assertRecent(screen, "space", "storm");

        // Voice input: no recogniser, its toast; with one, the language tag goes out and the answer runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, a start that no activity resolves fails. With no recogniser
        // registered yet, this tap gives the failure toast.
        screen.findViewById(R.id.clear_or_speak).performClick();
        assertEquals("Voice input failed.", ShadowToast.getTextOfLatestToast());
        ComponentName recogniser = new ComponentName("speech.app", "speech.app.Recogniser");
        IntentFilter speechFilter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity with an ACTION_RECOGNIZE_SPEECH filter in the default category, so
        // the next tap resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recogniser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(recogniser, speechFilter);
        screen.findViewById(R.id.clear_or_speak).performClick();
        Intent speech;
        // Other activities may have been started for a result before. The loop skips them until it
        // reaches the speech intent.
        do {
            speech = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(speech.getAction()));
        assertEquals(Locale.getDefault().toLanguageTag(), speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Handing back "garden" fills the field and runs the search. One counter row plus the
        // three garden hits makes the four rows waited for.
        shadowOf(screen).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("garden"))));
        assertEquals("garden", screen._editText.getText().toString());
        waitForRows(screen, 4);

        // The toolbar: expanded while it collapses, it stays shown; off the window, a collapse hides it at once.
        screen._topBar.collapse(null);
        // The expand starts while the collapse runs. After the one-second idle, both animations
        // are done and the bar must still be visible.
        screen._topBar.expand(new AnimatorListenerAdapter() {
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen._topBar.getVisibility());
        // This toolbar is never attached to a window, so its collapse leaves it GONE at once, with
        // no idle needed.
        SearchToolbarView detached = new SearchToolbarView(screen);
        detached.collapse(null);
        assertEquals(View.GONE, detached.getVisibility());

        // Back with the results shown closes the whole screen, once.
        screen.findViewById(R.id.back).performClick();
        settle(new Screen.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        // Exactly one finish for the back tap, even though the results were showing.
        assertEquals(1, screen.finishes);
    }

    /** The counter and issue rows page by page up to the limit row; an issue opens its detail, or its page search (header, buttons, highlighted hits), whose hit opens the reader on its page. */
    @Test
    @Config(qualifiers = "w240dp-h270dp") // pages of 5 rows
    public void issueSearchThenPageSearch() {
        // The qualifier fixes the screen so a page holds five issue rows. The counts go: the
        // counter plus five issues makes 6, the next page makes 11, and the limit row makes 12.
        SearchKioskActivity screen = Robolectric.buildActivity(SearchKioskActivity.class).setup().get();
        search(screen, "the");
        RecyclerView list = waitForRows(screen, 6);
        // The counter reports all twelve hits, though only ten issue rows load before the limit
        // row.
        assertEquals("12 results for \"the\"", column(list, R.id.search_counter_textview).get(0));
        // The "-" at position 0 is the counter row, which has no line-1 view.
        assertEquals(Arrays.asList("-", "Garden Life Spring", "Garden Life Winter", "Starlight Comics 12", "Tech Today: Robots",
                "Daily Planet 4 December"), column(list, R.id.search_item_line_1));
        scrollToEnd(list);
        list = waitForRows(screen, 11);
        assertEquals(Arrays.asList("Daily Planet 3 December", "Daily Planet 2 December", "Daily Planet 1 December",
                "Tech Today: Space", "Tech Today: Insider"), column(list, R.id.search_item_line_1).subList(6, 11));
        // Row 8 is Daily Planet 1 December. Its three pages become the three hit rows of the page
        // search opened below.
        assertEquals("3 pages", ((TextView) row(list, 8).findViewById(R.id.search_item_results)).getText().toString());
        scrollToEnd(list);
        list = waitForRows(screen, 12);
        assertNotNull(Screen.findText(row(list, 11), "Result limit reached. Tap to go back to the top."));
        // Paging to the limit must not show a loading failure anywhere on the screen.
        assertNull(Screen.findText(screen.getWindow().getDecorView(), "Loading failed"));

        // Row 1 is the first issue. Its id, i12, goes out as EXTRA_ITEM_ID to the detail screen.
        row(list, 1).performClick();
        Intent detail = nextStarted(screen);
        assertEquals(StoreKitDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("i12", detail.getStringExtra("EXTRA_ITEM_ID"));

        row(list, 8).performClick();
        // The page search list has a header, a counter and three hit rows: five in all.
        list = waitForRows(screen, 5);
        List<String> header = Screen.texts(row(list, 0));
        assertEquals("Daily Planet 1 December", header.get(0));
        assertTrue(header.toString(), header.contains("Free") && header.contains("Get preview"));
        // The counter sits at position 1, below the header.
        assertEquals("3 pages with \"the\"", column(list, R.id.search_counter_textview).get(1));
        String excerpt = "… The storm reached the northern coast at dawn. Fishermen kept";
        // The two "-" are the header and the counter. A hit row can hold several excerpts joined
        // by a line break, as the first and last rows show.
        assertEquals(Arrays.asList("-", "-", excerpt + "\n" + excerpt + "…",
                "… City news: the harbour reopens after two weeks of repairs.…",
                "… Sports: the local team wins the winter cup after a storm of \n… Sports: the local team wins the winter cup after a storm of …"),
                column(list, R.id.search_page_lines));
        Spanned hit = (Spanned) ((TextView) row(list, 3).findViewById(R.id.search_page_lines)).getText();
        // Only the first StyleSpan is checked. It must cover exactly the searched word.
        StyleSpan bold = hit.getSpans(0, hit.length(), StyleSpan.class)[0];
        assertEquals("the", hit.subSequence(hit.getSpanStart(bold), hit.getSpanEnd(bold)).toString());

        row(list, 2).performClick();
        // The hit fires two starts in turn. Each is built from the intent taken off the start
        // queue, and the second is the reader whose first text names the issue and the page.
        Robolectric.buildActivity(ZaveReaderActivity.class, nextStarted(screen)).setup();
        Activity reader = Robolectric.buildActivity(ReaderPrivateActivity.class, nextStarted(screen)).setup().get();
        assertTrue(Screen.texts(reader.getWindow().getDecorView()).toString(),
                Screen.texts(reader.getWindow().getDecorView()).get(0).endsWith("issue: i1\nlocation: PAGE 1"));
    }

    /** An issue row reports the issue it shows, also after rows were put above it without rebinding it. */
    @Test
    public void issueRowClickAfterRowsInsertedAbove() throws Exception {
        final List<SearchIssueItem> clicked = new ArrayList<>();
        SearchIssueDelegate delegate = new SearchIssueDelegate(new SearchIssueDelegate.OnSearchIssueClickListener() {
            public void onIssueClick(SearchIssueItem item) {
                clicked.add(item);
            }
        });
        // org.json reads this lenient form, with unquoted keys and single-quoted strings.
        List<SearchIssuesResponse.Hit> hits = new SearchIssuesResponse(new JSONObject("{issues: {total: 2, hits: ["
                + "{id: 'i1', name: 'One', publication_date: '0'}, {id: 'i2', name: 'Two', publication_date: '0'}]}}")).getHits();
        List<DisplayableItem> items = new ArrayList<>();
        items.add(SearchIssueItem.from(hits.get(0), null, "o"));
        RecyclerView.ViewHolder holder = delegate.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()));
        // The holder is bound once, to i1 at position 0.
        delegate.onBindViewHolder(items, holder, 0);
        // After this insert, index 0 of items holds i2. The click must still report i1, the item
        // the holder was bound to.
        items.add(0, SearchIssueItem.from(hits.get(1), null, "o"));
        holder.itemView.performClick();
        assertEquals("i1", clicked.get(0).getId());
    }

    /** Turned upside down, the swipe layout lets a pull start only at the bottom of its list; with no child id, the layout's own check. */
    @Test
    public void swipeLayoutPullsAtTheEndOfItsIndicator() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The bottom indicator reverses the check. scrollableChildId names the list that
        // canChildScrollUp looks at.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.indicatorPosition, "bottom")
                .addAttribute(R.attr.scrollableChildId, "@id/search_content_view").build();
        ImprovedSwipeRefreshLayout layout = new ImprovedSwipeRefreshLayout(activity, attrs);
        // Fifty rows are more than fit on the screen, so at first the list can still scroll toward
        // its end.
        String[] rows = new String[50];
        Arrays.fill(rows, "row");
        ListView list = new ListView(activity);
        list.setId(R.id.search_content_view);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        layout.addView(list);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("at the top, the list still scrolls toward its bottom", layout.canChildScrollUp());
        // Selecting row 49, the last one, puts the list at its end, so no further scroll is left.
        list.setSelection(49);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("at the bottom", layout.canChildScrollUp());

        // With no attributes, the layout's own check applies. An empty ListView without an adapter
        // gives false.
        ImprovedSwipeRefreshLayout plain = new ImprovedSwipeRefreshLayout(activity);
        plain.addView(new ListView(activity));
        activity.setContentView(plain);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(plain.canChildScrollUp());
    }

    /** With the catalogue server out of reach, the offline view shows in place of results. */
    @Test
    public void offlineShowsOfflineView() {
        // Set before the screen is built, so the search below never reaches the catalogue.
        Catalog.unreachable();
        final SearchKioskActivity screen = Robolectric.buildActivity(SearchKioskActivity.class).setup().get();
        search(screen, "storm");
        settle(new Screen.Condition() {
            public boolean holds() {
                return Screen.findText(screen.getWindow().getDecorView(), "No results. Check your connection or try other words.") != null;
            }
        });
    }
}
