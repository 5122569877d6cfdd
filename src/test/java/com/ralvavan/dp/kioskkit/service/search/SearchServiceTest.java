package com.ralvavan.dp.kioskkit.service.search;

import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.storekit.StoreKitApplication;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * J23: the search service of the app against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {

    private SearchServiceInterface _service;

    @Before
    public void setUp() {
        Catalog.start();
        _service = StoreKitApplication.getInstance().getKioskKitServiceFactory().getSearchService();
    }

    private Answers<SearchIssuesResponse> searchIssues(String text, int offset, int limit) {
        Answers<SearchIssuesResponse> answers = new Answers<>();
        _service.searchIssues(259, new SearchIssueQuery.Builder().setSearchRequest(text).setOffset(offset).setLimit(limit).build(), answers);
        return answers;
    }

    @Test
    public void issueSearchPagesUpToTheResultLimit() {
        SearchIssuesResponse first = searchIssues("GARDEN", 0, 2).last();
        assertEquals(3, first.getTotal());
        assertEquals(Arrays.asList("Garden Life Spring", "Garden Life Winter"),
                Arrays.asList(first.getHits().get(0).getName(), first.getHits().get(1).getName()));
        assertEquals("Garden Life", first.getHits().get(0).getTitleName("fr"));
        SearchIssuesResponse next = searchIssues("garden", 2, 2).last();
        assertEquals(1, next.getHits().size());
        assertEquals("i11", next.getHits().get(0).getId());

        Answers<SearchIssuesResponse> pastTheLimit = searchIssues("e", 10, 5);
        assertNull(pastTheLimit.last());
        assertEquals(400, pastTheLimit.lastError().getVolleyError().networkResponse.statusCode);
    }

    @Test
    public void recentQueriesAreKeptNewestFirst() {
        _service.saveRecentQuery(new SearchRecentItem("alpha", 1000));
        _service.saveRecentQuery(new SearchRecentItem("beta", 2000));
        _service.saveRecentQuery(new SearchRecentItem("alps", 3000));
        final List<String> queries = new ArrayList<>();
        new SearchServiceImp(RuntimeEnvironment.getApplication()).getRecentQueries("al",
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
        assertEquals(Arrays.asList("alps", "alpha"), queries);
    }
}
