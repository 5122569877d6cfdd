/*
 * Tests the search service that the application's service factory hands out: issue search paging,
 * parsing and serialization, and the stored list of recent queries. setUp starts the catalogue and
 * fetches the service before each test. searchIssues wraps each call in an Answers collector,
 * whose results are read with last() and whose errors with lastError(). The recent-query test
 * saves three queries and lists those with a prefix through a new SearchServiceImp. It then saves
 * through another new instance before any listing, to check that the stored queries survive next
 * to the new one.
 */
package com.ralvavan.dp.kioskkit.service.search;

import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.test.Answers;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The search service of the app against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {

    /**
     * Set fresh in setUp before every test.
     */
    private SearchServiceInterface _service;

    @Before
    public void setUp() {
        Catalog.start();
        _service = StoreKitApplication.getInstance().getKioskKitServiceFactory().getSearchService();
    }

    /**
     * Builds the query from text, offset and limit and sends it with the fixed 259 as first
     * argument. The collector is returned so the caller can read the answer or the error.
     */
    private Answers<SearchIssuesResponse> searchIssues(String text, int offset, int limit) {
        Answers<SearchIssuesResponse> answers = new Answers<>();
        _service.searchIssues(259, new SearchIssueQuery.Builder().setSearchRequest(text).setOffset(offset).setLimit(limit).build(), answers);
        return answers;
    }

    @Test
    public void issueSearchPagesUpToTheResultLimit() throws Exception {
        // "GARDEN" here and "garden" below page through the same three hits, so case does not
        // change the match. Offset 0 with limit 2 gives two of the three.
        SearchIssuesResponse first = searchIssues("GARDEN", 0, 2).last();
        assertEquals(3, first.getTotal());
        assertEquals(Arrays.asList("Garden Life Spring", "Garden Life Winter"),
                Arrays.asList(first.getHits().get(0).getName(), first.getHits().get(1).getName()));
        assertEquals("Garden Life", first.getHits().get(0).getTitleName("fr"));
        // Offset 2 with limit 2 leaves only the third hit, i11.
        SearchIssuesResponse next = searchIssues("garden", 2, 2).last();
        assertEquals(1, next.getHits().size());
        assertEquals("i11", next.getHits().get(0).getId());
        // A response with hits, their match and their contents, serializes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round trip through Java serialization: the copy's hits must equal the originals.
        new ObjectOutputStream(bytes).writeObject(next);
        SearchIssuesResponse copy = (SearchIssuesResponse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(next.getHits(), copy.getHits());

        // Offset 10 with limit 5 asks past the result limit, so no response arrives and the Volley
        // error carries HTTP 400.
        Answers<SearchIssuesResponse> pastTheLimit = searchIssues("e", 10, 5);
        assertNull(pastTheLimit.last());
        assertEquals(400, pastTheLimit.lastError().getVolleyError().networkResponse.statusCode);

        // A content entry that is not an object fails the parse.
        try {
            // "_contains" holds the number 1 where an object is expected.
            new SearchIssuesResponse(new JSONObject("{\"issues\": {\"total\": 1, \"hits\": [{\"id\": \"i1\", \"_contains\": [1]}]}}"));
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void recentQueriesAreKeptNewestFirst() {
        // Timestamps 1000, 2000 and 3000 set the order. "beta" lacks the prefix "al", so it is
        // dropped, and "alps" (3000) comes before "alpha" (1000).
        _service.saveRecentQuery(new SearchRecentItem("alpha", 1000));
        _service.saveRecentQuery(new SearchRecentItem("beta", 2000));
        _service.saveRecentQuery(new SearchRecentItem("alps", 3000));
        // A new instance still sees the three queries saved through the factory's service.
        assertEquals(Arrays.asList("alps", "alpha"), recent(new SearchServiceImp(RuntimeEnvironment.getApplication()), "al"));
        // A new start that saves a query before any listing keeps the stored ones.
        SearchServiceImp restarted = new SearchServiceImp(RuntimeEnvironment.getApplication());
        // The first call on this instance is a save, with "alto" at 4000, the newest.
        restarted.saveRecentQuery(new SearchRecentItem("alto", 4000));
        assertEquals(Arrays.asList("alto", "alps", "alpha"), recent(restarted, "al"));
    }

    /** The recent queries of the service that start with the prefix. */
    private static List<String> recent(SearchServiceInterface service, String prefix) {
        // Collects the queries of every callback. The wait ends at the first non-empty answer, so
        // a prefix with no match would never end it.
        final List<String> queries = new ArrayList<>();
        service.getRecentQueries(prefix,
                new SearchServiceInterface.OnRecentSearchListener() {
                    @Override
                    public void onItemRetrieved(List<SearchRecentItem> items) {
                        for (SearchRecentItem item : items) {
                            queries.add(item.getQuery());
                        }
                    }
                });
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return !queries.isEmpty();
            }
        });
        return queries;
    }
}
