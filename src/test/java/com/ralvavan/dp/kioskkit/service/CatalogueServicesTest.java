/*
 * Checks the category, title, issue and subscription services against a catalogue started fresh in
 * setUp. Answers are collected by Answers and compared by id. Each service call takes a source bit
 * (DB or WS) and often a page size and an offset, and answers carry flags in which MORE marks that
 * further pages exist. Inside each test the order of calls matters wherever one call changes what
 * a later one sees, such as caches, the linked account and the unreachable catalogue. The last
 * test links an account, reads its library and subscriptions, then unlinks and tries to buy one
 * priced and one free issue.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.account.AccountServiceImpl;
import com.ralvavan.dp.kioskkit.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionServiceImpl;
import com.ralvavan.dp.kioskkit.service.title.TitleServiceImpl;
import com.ralvavan.test.Answers;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The category, title, issue and subscription services against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueServicesTest {

    /**
     * These bits are passed as the source argument, and MORE is read back from the answered flags
     * with a mask.
     */
    private static final int DB = 0x1;
    private static final int WS = 0x2;
    private static final int MORE = 0x20000;

    private Context _context;

    @Before
    public void setUp() {
        Catalog.start();
        _context = RuntimeEnvironment.getApplication();
    }

    /** The ids of the items, in order (a product's SKU). */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            // Anything that is not an issue, title or category is taken as a Product and reduced
            // to its SKU id. A null list throws here, so each assert also proves that an answer
            // came.
            ids.add(item instanceof Issue ? ((Issue) item).getId() : item instanceof Title ? ((Title) item).getId()
                    : item instanceof Category ? ((Category) item).getId() : ((Product) item).getSku().getId());
        }
        return ids;
    }

    /** The ids of two pages, as a set. */
    private static Set<String> ids(Answers<? extends List<?>> page, Answers<? extends List<?>> next) {
        // A set is used because the stored-page checks assert no order. The union of two pages is
        // compared, so an id that appears on both pages would go unnoticed.
        Set<String> ids = new HashSet<>(ids(page.last()));
        ids.addAll(ids(next.last()));
        return ids;
    }

    @Test
    public void categoriesAndTitles() {
        CategoryServiceImpl categories = new CategoryServiceImpl(_context);
        Answers<List<Category>> firstPage = new Answers<>();
        // Page size 2 from offset 0 returns two of the three roots with MORE set. Offset 2 returns
        // the last root with MORE clear.
        categories.retrieveAllRootCategories(WS, 2, 0, firstPage);
        assertEquals(Arrays.asList("c_mag", "c_news"), ids(firstPage.last()));
        assertEquals(MORE, firstPage.lastFlags() & MORE);
        Answers<List<Category>> lastPage = new Answers<>();
        categories.retrieveAllRootCategories(WS, 2, 2, lastPage);
        assertEquals(Collections.singletonList("c_comics"), ids(lastPage.last()));
        assertEquals(0, lastPage.lastFlags() & MORE);
        Answers<List<Category>> subcategories = new Answers<>();
        // With -1 as the page size, both subcategories come back.
        categories.retrieveSubcategoriesInCategory("c_news", WS, -1, 0, subcategories);
        assertEquals(Arrays.asList("c_tech", "c_world"), ids(subcategories.last()));
        // The local store (0x1) pages with the offset too.
        Answers<List<Category>> storedRoots = new Answers<>();
        Answers<List<Category>> storedRootsNext = new Answers<>();
        // Pages of 2 at offsets 0 and 2 together hold all three root categories.
        categories.retrieveAllRootCategories(DB, 2, 0, storedRoots);
        categories.retrieveAllRootCategories(DB, 2, 2, storedRootsNext);
        assertEquals(new HashSet<>(Arrays.asList("c_comics", "c_mag", "c_news")), ids(storedRoots, storedRootsNext));
        Answers<List<Category>> storedSubcategories = new Answers<>();
        Answers<List<Category>> storedSubcategoriesNext = new Answers<>();
        // Page size 1 at offsets 0 and 1 splits the two subcategories of c_news.
        categories.retrieveSubcategoriesInCategory("c_news", DB, 1, 0, storedSubcategories);
        categories.retrieveSubcategoriesInCategory("c_news", DB, 1, 1, storedSubcategoriesNext);
        assertEquals(new HashSet<>(Arrays.asList("c_tech", "c_world")), ids(storedSubcategories, storedSubcategoriesNext));

        TitleServiceImpl titles = new TitleServiceImpl(_context);
        Answers<List<Title>> inCategory = new Answers<>();
        titles.retrieveTitlesInCategory("c_world", WS, inCategory);
        assertEquals(Collections.singletonList("t1"), ids(inCategory.last()));
        Answers<List<Title>> byIds = new Answers<>();
        // Only t2 and t3 are asked for, one per page: offset 0 gives t2 with MORE set, and offset
        // 1 gives t3.
        titles.retrieveTitlesByBundleIDs(Arrays.asList("t2", "t3"), false, 1, 0, WS, byIds);
        assertEquals(Collections.singletonList("t2"), ids(byIds.last()));
        assertEquals(MORE, byIds.lastFlags() & MORE);
        Answers<List<Title>> byIdsPage2 = new Answers<>();
        titles.retrieveTitlesByBundleIDs(Arrays.asList("t2", "t3"), false, 1, 1, WS, byIdsPage2);
        assertEquals(Collections.singletonList("t3"), ids(byIdsPage2.last()));
        Answers<List<Title>> found = new Answers<>();
        titles.retrieveTitlesBySearchTerm("GARDEN", WS, found);
        assertEquals(Collections.singletonList("t4"), ids(found.last()));
        Answers<List<Title>> storedInCategory = new Answers<>();
        titles.retrieveTitlesInCategory("c_comics", DB, 1, 0, storedInCategory);
        assertEquals(Collections.singletonList("t3"), ids(storedInCategory.last()));
        Answers<List<Title>> storedInCategoryNext = new Answers<>();
        titles.retrieveTitlesInCategory("c_comics", DB, 1, 1, storedInCategoryNext);
        // Offset 1 is past the single stored title of c_comics, so the answer is an empty list,
        // not null.
        assertEquals(Collections.emptyList(), ids(storedInCategoryNext.last()));
        // After invalidateCaches a title is asked for again.
        Answers<Title> title = new Answers<>();
        titles.retrieveTitleByBundleID("t3", WS, title);
        // invalidateCaches makes the next lookup build a new Title object instead of returning the
        // first one.
        titles.invalidateCaches();
        Answers<Title> titleAgain = new Answers<>();
        titles.retrieveTitleByBundleID("t3", WS, titleAgain);
        assertNotSame(title.last(), titleAgain.last());

        // The favourite flag reads back both as set and as cleared.
        titles.setFavorite("t3", true);
        assertTrue(titles.isFavorite("t3"));
        titles.setFavorite("t3", false);
        assertFalse(titles.isFavorite("t3"));

        // A failed menu request still answers.
        Catalog.unreachable();
        // With the catalogue unreachable, the menu call still calls back, with a null list and a
        // failing error.
        Answers<List<Category>> menu = new Answers<>();
        categories.retrieveNavigationMenuCategories(WS, menu);
        assertNull(menu.last());
        assertFalse(ConnectionError.isSuccess(menu.lastError()));
    }

    @Test
    public void issuesAnswerTwiceFromTheStoreThenTheServerAndAreCached() {
        IssueServiceImpl issues = new IssueServiceImpl(_context);
        Answers<List<Issue>> ofTitle = new Answers<>();
        // Page size 2 gives the first two issues of t1, i4 then i3, with MORE set.
        issues.retrieveIssuesForTitle("t1", WS, 2, 0, ofTitle);
        assertEquals(Arrays.asList("i4", "i3"), ids(ofTitle.last()));
        assertEquals(MORE, ofTitle.lastFlags() & MORE);
        Answers<List<Issue>> ofCategory = new Answers<>();
        issues.retrieveIssuesForCategory("c_mag", WS, -1, 0, null, ofCategory);
        // With page size -1, all four issues of c_mag come back in this order.
        assertEquals(Arrays.asList("i12", "i10", "i6", "i11"), ids(ofCategory.last()));
        Answers<List<Issue>> storedOfCategory = new Answers<>();
        Answers<List<Issue>> storedOfCategoryNext = new Answers<>();
        issues.retrieveIssuesForCategory("c_mag", DB, 2, 0, null, storedOfCategory);
        issues.retrieveIssuesForCategory("c_mag", DB, 2, 2, null, storedOfCategoryNext);
        // The stored issues of c_mag, read in two pages of 2, must match the server's set,
        // ignoring order.
        assertEquals(new HashSet<>(ids(ofCategory.last())), ids(storedOfCategory, storedOfCategoryNext));
        Answers<List<Issue>> forSale = new Answers<>();
        issues.retrieveIssuesForCategory(WS, new IssueCategoryQuery.Builder("c_mag").setOffset(0)
                .setIssueAvailability(ConnectionGlobals.IssueAvailability.ReadyForSale).build(), forSale);
        // Filtering on ReadyForSale drops i12 and keeps the order of the others.
        assertEquals(Arrays.asList("i10", "i6", "i11"), ids(forSale.last()));
        Answers<List<Issue>> found = new Answers<>();
        issues.retrieveIssuesWithSearchTerm("harbour", WS, null, found);
        // Search hits are compared as a set because their order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("i1", "i3")), new HashSet<>(ids(found.last())));
        Answers<List<Issue>> latest = new Answers<>();
        issues.retrieveLatestIssuesForTitleIDs(Arrays.asList("t1", "t2"), -1, 0, null, true, 1, WS, latest);
        assertEquals(Arrays.asList("i5", "i4"), ids(latest.last()));

        // 259: the local store (i4 kept from above) answers first, flagged 0x10000, then the server.
        Answers<Issue> twice = new Answers<>();
        issues.retrieveIssue("i4", 259, twice);
        Issue fromServer = twice.last();
        // twice.results and twice.flags hold every answer in arrival order, so index 0 is the
        // stored copy and last() is the server's.
        assertEquals(2, twice.results.size());
        assertEquals(0x10000, twice.flags.get(0) & 0x10000);
        assertEquals("i4", twice.results.get(0).getId());
        assertEquals("i4", fromServer.getId());

        // A second call while the first is running shares its request.
        Answers<Issue> first = new Answers<>();
        Answers<Issue> shared = new Answers<>();
        issues.retrieveIssue("i3", WS, first);
        issues.retrieveIssue("i3", WS, shared);
        // assertSame proves the second caller got the very object from the first request, not one
        // from a new request.
        assertSame(first.last(), shared.last());

        Answers<Issue> cached = new Answers<>();
        issues.retrieveIssue("i4", WS, cached);
        // A finished request is kept, and the same object comes back until invalidateRequestCache.
        // After that, i4 is fetched anew as a different object with the same id.
        assertSame(fromServer, cached.last());
        issues.invalidateRequestCache();
        Answers<Issue> requested = new Answers<>();
        issues.retrieveIssue("i4", WS, requested);
        assertNotSame(fromServer, requested.last());
        assertEquals("i4", requested.last().getId());
    }

    private static ConnectionError buy(IssueServiceImpl issues, Issue issue) {
        // A one-element array is used because the anonymous listener can only capture an
        // effectively final local. Success is stored as NO_ERROR, so the wait below, which waits
        // for a non-null value, ends on either outcome.
        final ConnectionError[] error = new ConnectionError[1];
        issues.buyIssue(RuntimeEnvironment.getApplication(), issue, null, new KioskKitPurchaseListener() {
            public void onPurchaseCompleted(String requestId, String productId) {
                error[0] = ConnectionError.NO_ERROR;
            }

            public void onPurchaseFailed(String requestId, ConnectionError connectionError, boolean errorMessageAlreadyShown) {
                error[0] = connectionError;
            }
        });
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return error[0] != null;
            }
        });
        return error[0];
    }

    @Test
    public void userLibraryPurchasesSubscriptionsAndBuying() {
        AccountServiceImpl account = new AccountServiceImpl(_context);
        final ConnectionError[] linked = new ConnectionError[1];
        account.linkDeviceWithUser("reader@example.com", "secret", new OnAccountLinkedListener() {
            public void onAccountLinked(ConnectionError error) {
                linked[0] = error;
            }
        });
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return linked[0] != null;
            }
        });
        IssueServiceImpl issues = new IssueServiceImpl(_context);
        Answers<List<Issue>> library = new Answers<>();
        issues.retrieveIssuesFromUserLibrary(WS, -1, 0, null, library);
        assertTrue(ids(library.last()).contains("i2"));
        Answers<List<Issue>> libraryPage = new Answers<>();
        issues.retrieveIssuesFromUserLibrary(WS, 1, 1, null, libraryPage);
        // Page size 1 at offset 1 must equal the second entry of the full library, or nothing when
        // the library holds a single issue; for example, a library of [i2, i7] expects [i7].
        assertEquals(ids(library.last()).subList(1, Math.min(2, library.last().size())), ids(libraryPage.last()));
        Answers<List<Issue>> bought = new Answers<>();
        issues.retrieveIssuesPurchased(WS, null, bought);
        assertTrue(ids(bought.last()).contains("i2"));

        SubscriptionServiceImpl subscriptions = new SubscriptionServiceImpl(_context);
        Answers<List<Product>> bySku = new Answers<>();
        subscriptions.retrieveSubscriptionsBySku(Arrays.asList("sub.garden.yearly", "sub.tech.monthly"), WS, bySku);
        // Both SKUs come back in the order listed, and the first is priced "12.99".
        assertEquals(Arrays.asList("sub.garden.yearly", "sub.tech.monthly"), ids(bySku.last()));
        assertEquals("12.99", bySku.last().get(0).getSku().getPrice());
        Answers<List<Product>> users = new Answers<>();
        subscriptions.retrieveAllUserSubscriptions(WS, users);
        assertEquals(Collections.singletonList("sub.tech.monthly"), ids(users.last()));
        Answers<List<Product>> ofTitle1 = new Answers<>();
        subscriptions.retrieveSubscriptionsByTitleID("t1", false, WS, ofTitle1);
        assertEquals(Arrays.asList("sub.planet.monthly", "sub.planet.yearly"), ids(ofTitle1.last()));
        Answers<List<Product>> families = new Answers<>();
        subscriptions.retrieveSubscriptionsByTitleID("t1", true, WS, families);
        // Passing true narrows the two subscriptions of t1 to sub.planet.yearly alone.
        assertEquals(Collections.singletonList("sub.planet.yearly"), ids(families.last()));

        TitleServiceImpl titles = new TitleServiceImpl(_context);
        Answers<List<Title>> allTitles = new Answers<>();
        titles.retrieveTitles(WS, -1, 0, allTitles);
        assertEquals(5, allTitles.last().size());
        Answers<List<Title>> withPurchases = new Answers<>();
        titles.retrieveTitlesWithPurchases(WS, -1, 0, withPurchases);
        // Of the five titles, only t1 has a purchase by this user.
        assertEquals(Collections.singletonList("t1"), ids(withPurchases.last()));

        final boolean[] unlinked = new boolean[1];
        // Any answer ends the wait, even an error, because the flag is set without looking at the
        // error.
        account.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
            public void onAccountUnlinked(ConnectionError error) {
                unlinked[0] = true;
            }
        });
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return unlinked[0];
            }
        });
        Answers<List<Issue>> ofTitle = new Answers<>();
        issues.retrieveIssuesForTitle("t2", WS, ofTitle);
        // The test relies on the issues of t2 coming back with the priced one first and the free
        // one second.
        Issue priced = ofTitle.last().get(0);
        Issue free = ofTitle.last().get(1);
        assertEquals("2.99", priced.getPrice());
        // After unlinking, buying the priced issue fails with UnknownError, while buying the free
        // one succeeds.
        assertEquals(ConnectionError.ConnectionErrorType.UnknownError, buy(issues, priced).getType());
        assertFalse(free.isAcquired());
        assertTrue(ConnectionError.isSuccess(buy(issues, free)));
        // Acquisition is checked on the controller's copy of the issue, looked up by id.
        assertTrue(KioskKitController.getInstance(_context).getIssue(free.getId()).isAcquired());
    }
}
