/*
 * Exercises the store's list and grid elements against the test catalogue: what their cells show,
 * which detail or see-all screen a tap starts, what each tap logs, and how the list presenter and
 * a cell view behave on their own. Helpers build screens from intents: home for store models, open
 * for any activity named by an intent's component, and detail for an item id and class.
 * assertStarted consumes started intents one by one from the application shadow. setUp starts the
 * catalogue server, whose base URL prefixes expected image URLs, and clears ShadowLog, so
 * tracked() holds only this test's events, one per line.
 */
package com.ralvavan.storekit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.activity.StoreKitDetailActivity;
import com.ralvavan.storekit.activity.StoreKitSeeAllActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.StoreElementListPresenter;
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
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.ralvavan.storekit.AppStartTest.find;
import static com.ralvavan.storekit.AppStartTest.showElements;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class StoreListTest {

    private final Context _app = RuntimeEnvironment.getApplication();
    private String _server;

    @Before
    public void setUp() {
        _server = Catalog.start();
        ShadowLog.clear();
    }

    /**
     * Opens StoreModelActivity on the given store model id; count goes to showElements unchanged.
     */
    private RecyclerView home(String storeModelId, int count) {
        return showElements(StoreModelActivity.class, new Intent(_app, StoreModelActivity.class)
                .putExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY, storeModelId), count);
    }

    /** Opens the screen of the intent; gives its views. */
    @SuppressWarnings("unchecked")
    private static View open(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component name, so any activity intent
        // works; a class that can't be found throws ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get().getWindow().getDecorView();
    }

    private Intent detail(Class<? extends Activity> type, String id, Class itemClass) {
        // The extras use the same literal keys that assertStarted reads, with the item class
        // stored as a Serializable Class.
        return new Intent(_app, type).putExtra("EXTRA_ITEM_ID", id).putExtra("EXTRA_ITEM_CLASS", itemClass);
    }

    /** Checks that the next activity started is that screen of that item, and gives its intent. */
    private Intent assertStarted(Class<? extends Activity> type, String id, Class itemClass) {
        // Takes the next recorded start off the shadow; if nothing was started, getComponent on
        // the null result throws a NullPointerException.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("EXTRA_ITEM_ID"));
        // The Class extra is compared by equality with the expected class, for example
        // Category.class for a list's header tap.
        assertEquals(itemClass, started.getSerializableExtra("EXTRA_ITEM_CLASS"));
        return started;
    }

    /**
     * Each event is followed by a newline, so expected strings end with \n even on the last event.
     */
    private static String tracked() {
        String events = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SKTrackingImpl.TAG)) {
            events += item.msg + "\n";
        }
        return events;
    }

    /** The home's list shows its category's issues as cells (name, date, cover at the cell's size); see-all and a cell open their detail screens, tracked. */
    @Test
    public void listShowsTheIssuesOfItsCategory() {
        // The fourth row of the home list.
        View list = home("home", 7).getChildAt(3);
        // Waits until the cell's name text appears; its parent view is taken as the cell and
        // clicked later.
        View cell = (View) Screen.waitForText(list, "Garden Life Spring").getParent();
        assertEquals(Arrays.asList("Magazines", "See all", "Garden Life Spring", StoreKitDateFormat.customFormat(_app, new Date(1764913600000L)),
                "Garden Life Winter", StoreKitDateFormat.customFormat(_app, new Date(1764568000000L))), Screen.texts(list));
        // A 220dp row of covers at the category's default ratio 0.8.
        assertTrue(find(cell, SimpleDraweeView.class).getController().toString().contains(_server + "images/cover_i12.png?v=1&w=176&h=220"));

        ((View) Screen.findText(list, "Magazines").getParent()).performClick();
        // The header tap opens the category behind the list, c_mag, as a Category detail.
        assertStarted(StoreKitDetailActivity.class, "c_mag", Category.class);
        cell.performClick();
        assertStarted(StoreKitDetailActivity.class, "i12", Issue.class);
        // Two events in order: the header tap with type 1, then the cell tap with type 6 and an
        // item key that joins the title name and the issue name with an underscore.
        assertEquals("SEContainer element=se_list reference=Magazines storeModel=home type=1\n"
                + "SEContainer item=Garden Life_Garden Life Spring reference=Magazines element=se_list storeModel=home type=6\n", tracked());

        // A cell bound to another item shows that item's texts only, an empty subtitle too.
        @SuppressWarnings("unchecked")
        StoreKitCellView<StoreKitCellViewDTO> reused = (StoreKitCellView<StoreKitCellViewDTO>) LayoutInflater.from(_app).inflate(R.layout.sk_cellview_generic, null);
        for (String[] texts : new String[][]{{"Garden Life", "Spring"}, {"Tech Today", ""}}) {
            StoreKitCellViewDTO item = new StoreKitCellViewDTO("c_mag");
            item.setTitleType(DescriptionType.name);
            item.setSubtitleType(DescriptionType.date);
            item.setTitle(texts[0]);
            item.setSubtitle(texts[1]);
            // The same view is rebound twice; the second item's empty subtitle has to replace
            // Spring rather than leave it showing.
            reused.updateModel(item);
        }
        assertEquals(Arrays.asList("Tech Today"), Screen.texts(reused));
    }

    /** The list presenter lets go of a load once it has been answered: its listener is not kept. */
    @Test
    public void presenterKeepsNoAnsweredLoad() throws Exception {
        // A List element of type CATEGORY referencing c_mag, the category the home list shows,
        // built straight from JSON with no store model.
        StoreElement element = new StoreElement(new JSONObject().put("id", "se_list").put("type", "CATEGORY").put("render", "List").put("reference", "c_mag"), null);
        StoreElementListPresenter presenter = new StoreElementListPresenter(_app);
        presenter.setCurrentStoreElement(element);
        final List<String> titles = new ArrayList<>();
        StoreElementListPresenter.OnStoreElementListLoadedListener listener = new StoreElementListPresenter.OnStoreElementListLoadedListener() {
            public void onStoreElementListLoaded(StoreElementInterface loadedFrom, String title, List itemList, ConnectionError error) {
                titles.add(title);
            }

            public void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio, ConnectionError error) {
            }
        };
        // Only a weak reference is kept, so once the local below is cleared the presenter is the
        // only thing that could still hold the listener.
        WeakReference<Object> answered = new WeakReference<Object>(listener);
        // Asks the presenter for 4 items of the element.
        presenter.loadItemList(element, 4, null, listener);
        // Clearing the local leaves the anonymous listener reachable only through the presenter
        // and its pending load.
        listener = null;
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return !titles.isEmpty();
            }
        });
        assertEquals(Arrays.asList("Magazines"), titles);
        // After the answer has arrived, a collection should clear the weak reference; a reference
        // that is still set means the presenter kept the listener.
        System.gc();
        assertNull(answered.get());
    }

    /** At 600dp the grid's 132px cells fit 4 a row, so 4 of the title's issues fill one row (2 at least were asked); see-all opens the see-all screen with all of them, whose cells open their detail. */
    @Test
    @Config(qualifiers = "w600dp-h2000dp")
    public void gridFillsWholeRowsAndOpensSeeAll() throws Exception {
        View grid = home("home", 7).getChildAt(4);
        Screen.waitForText(grid, "Daily Planet 1 December");
        RecyclerView cells = find(grid, RecyclerView.class);
        // 4 spans at this width, and 4 bound children means exactly one full row.
        assertEquals(4, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        assertEquals(4, cells.getChildCount());
        // The expected width evaluates to 600 / 4 = 150, minus 2 * 4 = 8, giving 142.
        assertEquals(600 / 4 - 2 * 4, cells.getChildAt(3).getWidth());

        ((View) Screen.findText(grid, "Daily Planet").getParent()).performClick();
        // The grid's header opens the see-all screen for title t1, which open() then builds.
        View seeAll = open(assertStarted(StoreKitSeeAllActivity.class, "t1", Title.class));
        Screen.waitForText(seeAll, "Daily Planet 1 December");
        for (String name : new String[]{"Daily Planet 2 December", "Daily Planet 3 December", "Daily Planet 4 December"}) {
            assertTrue(name, Screen.texts(seeAll).contains(name));
        }
        ((View) Screen.findText(seeAll, "Daily Planet 2 December").getParent()).performClick();
        // A see-all cell starts the detail screen with the issue id and the Issue class.
        assertStarted(StoreKitDetailActivity.class, "i2", Issue.class);
        // The see-all cell's event carries reference t1, element t1 and no store model, unlike the
        // home grid's header tap with type 2.
        assertEquals("SEContainer reference=Daily Planet element=se_grid storeModel=home type=2\n"
                + "SEContainer item=Daily Planet_Daily Planet 2 December reference=t1 element=t1 type=7\n", tracked());
    }

    /** A title's cell opens the title's detail screen, which shows the title's issues. */
    @Test
    public void titleCellOpensTheTitlesIssues() throws Exception {
        ((View) Screen.waitForText(home("more", 3), "Starlight Comics").getParent()).performClick();
        // Title t3 is the item behind the Starlight Comics cell on the more model.
        View titleDetail = open(assertStarted(StoreKitDetailActivity.class, "t3", Title.class));
        Screen.waitForText(titleDetail, "Starlight Comics 12");
        assertTrue(Screen.texts(titleDetail).contains("Starlight Comics 11"));
    }

    /** An element without content shows the no-content view: after a failed load, and when there is nothing to show. */
    @Test
    public void elementWithoutContentShowsTheNoContentView() throws Exception {
        // The id nowhere is expected to make the load fail, so the failure text shows.
        Screen.waitForText(open(detail(StoreKitSeeAllActivity.class, "nowhere", Category.class)), "Loading failed");
        // An issue id given to the see-all screen loads but yields nothing to list.
        Screen.waitForText(open(detail(StoreKitSeeAllActivity.class, "i1", Issue.class)), "Nothing to show here yet.");
    }
}
