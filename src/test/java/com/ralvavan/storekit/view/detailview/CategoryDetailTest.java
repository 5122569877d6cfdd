/*
 * Opens the detail screen of a category under Robolectric against the local catalogue server and
 * checks which layout it picks. An issue category gets a grid with a header, subcategories get
 * cells, few titles get title rows, and an unknown id gets the no-content view. Each test calls
 * open first, which starts the server, builds the visible activity and waits for a given text
 * before it returns the screen's RecyclerView. Taps on cells are checked with assertStarted, which
 * reads the next intent the application queued.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.activity.StoreKitDetailActivity;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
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

import static com.ralvavan.storekit.AppStartTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall h1500dp screen lets every row fit, so the child counts and child indexes below cover
 * the whole list rather than only its visible part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class CategoryDetailTest {

    /**
     * Set by open, so a test can read the action bar title afterwards.
     */
    private AppCompatActivity _activity;

    /** Opens the detail screen of the category and waits until it shows the text; gives its list. */
    private RecyclerView open(String categoryId, String text) {
        // Called before the activity is built, so the request it makes while being created already
        // goes to the catalogue server.
        Catalog.start();
        // The item class travels as a Serializable Class extra, which assertStarted compares with
        // getSerializableExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreKitDetailActivity.class)
                .putExtra("EXTRA_ITEM_ID", categoryId).putExtra("EXTRA_ITEM_CLASS", Category.class);
        _activity = Robolectric.buildActivity(StoreKitDetailActivity.class, intent).setup().visible().get();
        View root = _activity.getWindow().getDecorView();
        // Waiting for the text first makes sure that loading has put rows into the list the method
        // returns.
        Screen.waitForText(root, text);
        return find(root, RecyclerView.class);
    }

    private static void assertStarted(String id, Class itemClass) {
        // Takes the next queued intent off the queue; if none was started it is null, and the
        // following line fails the test.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreKitDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("EXTRA_ITEM_ID"));
        assertEquals(itemClass, started.getSerializableExtra("EXTRA_ITEM_CLASS"));
    }

    /** A category of issues shows its header (name, description, header image) above a grid of its issues, and its name as the screen's title; a cell opens the issue's detail. */
    @Test
    public void categoryOfIssuesShowsItsHeaderAndAGridOfItsIssues() {
        // Five children are expected: the header at index 0 and four issue cells after it.
        final RecyclerView list = open("c_mag", "Garden Life Winter");
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return list.getChildCount() == 5;
            }
        });
        assertEquals("Magazines", _activity.getSupportActionBar().getTitle());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        View header = list.getChildAt(0);
        assertTrue(header instanceof StoreKitHighlightGenericView);
        assertEquals(Arrays.asList("Magazines", "Our magazines for every season."), Screen.texts(header));
        // The header image is requested with the header's own measured size; for example, a
        // 1080×400 header asks for w=1080&h=400.
        assertTrue(find(header, SimpleDraweeView.class).getController().toString().contains("images/cat_mag_header.png?w=" + header.getWidth() + "&h=" + header.getHeight()));
        for (int i = 1; i < 5; i++) {
            assertTrue(list.getChildAt(i) instanceof IssueCellView);
        }
        ((View) Screen.findText(list, "Garden Life Winter").getParent()).performClick();
        assertStarted("i10", Issue.class);
    }

    /** A category of subcategories shows them as cells, each opening its own category's detail. */
    @Test
    public void categoryOfSubcategoriesShowsThem() {
        final RecyclerView list = open("c_news", "Technology");
        // The catalogue service sorts the server's subcategories by name (a local answer may come first).
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                // The category's name and description come first, and its subcategories follow in
                // sorted order.
                return Screen.texts(list).equals(Arrays.asList("News", "Daily and weekly news.", "Technology", "World"));
            }
        });
        ((View) Screen.findText(list, "World").getParent()).performClick();
        assertStarted("c_world", Category.class);
    }

    /** A category with few titles shows one row a title, with the title's issues. */
    @Test
    public void categoryWithFewTitlesShowsTitleRows() {
        RecyclerView list = open("c_comics", "Starlight Comics 12");
        // With only a few titles the list is no longer a grid, and each row is a list view of one
        // title's issues.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getChildAt(0) instanceof StoreElementListView);
        assertTrue(Screen.texts(list).containsAll(Arrays.asList("Starlight Comics", "Starlight Comics 12", "Starlight Comics 11")));
    }

    /** An unknown category shows the no-content view. */
    @Test
    public void unknownCategoryShowsTheNoContentView() {
        // The lookup goes through the root view because the no-content view is not inside the
        // RecyclerView.
        View noContent = find(open("nowhere", "Loading failed").getRootView(), BaseListNoContentItemView.class);
        assertEquals(View.VISIBLE, noContent.getVisibility());
        assertEquals("Loading failed", ((TextView) noContent).getText().toString());
    }
}
