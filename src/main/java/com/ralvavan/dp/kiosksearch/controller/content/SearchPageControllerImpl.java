/*
 * Runs paged searches for pages within one issue and gathers header, counter and page items into
 * one list, which is handed to the listener after each response. Before its first request it loads
 * the issue through the presentation layer and caches the issue and a ratio taken from its
 * metadata for the header item. Later calls skip that lookup and go straight to the search
 * service. The offset advances by the limit after each response with hits, and a limit-reached
 * HTTP status adds a single limit item instead. getAllPages resets the state and chains
 * nextSearchPages calls up to an end offset. resetPageStartOffset clears the list, offset and
 * cached issue.
 */
package com.ralvavan.dp.kiosksearch.controller.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.dp.kiosksearch.activity.SearchKioskActivity;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchCounterItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchHeaderItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchLimitReachItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchPageItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.issue.IssuePresentationInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchPageControllerImpl implements SearchPageControllerInterface
{
    private SearchServiceInterface _searchService;

    // Context
    private Context _context;

    // Current searched issue
    private IssueKiosk _currentIssueKiosk;
    /**
     * Ratio computed from the cached issue's metadata and given to the header item. It is 0 until
     * an issue is loaded.
     */
    private float _currentRatio;

    // Offset for page search request
    private List<DisplayableItem> _pageItems = new ArrayList<>();
    /**
     * Offset for the next request. It advances by the requested limit only after a response
     * carrying at least one hit.
     */
    private int _pageStartOffset = 0;

    // Presentation Layer
    private IssuePresentationInterface _issuePresentation;

    public SearchPageControllerImpl(Context context)
    {
        // The application context is kept for the resource lookups used when building each query.
        _context = context.getApplicationContext();
        _searchService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getSearchService();
        // The presentation layer is used to load the issue before the first page request.
        _issuePresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getIssuePresentation();
    }

    @Override
    public void resetPageStartOffset()
    {
        _pageStartOffset = 0;
        _pageItems.clear();
        // The cached issue is not tied to an issue id. Only this reset makes the next search load
        // another issue's data for the header.
        _currentIssueKiosk = null;
        _currentRatio = 0;
    }

    @Override
    public void nextSearchPages(final String query, final String issueId, final String bestZaveId, final String bestReaderId, final int limit, final SearchPageListener listener)
    {
        // The query, including the current offset and the characters-per-line resource, is built
        // once at call time. The runnable sends this same query even when it runs later from the
        // issue lookup callback.
        final SearchPageQuery searchPageQuery = new SearchPageQuery.Builder()
                .setSearchRequest(query)
                .setLimit(limit)
                .setOffset(_pageStartOffset)
                .setIssueId(issueId)
                .setZaveId(bestZaveId)
                .setReaderId(bestReaderId)
                .setNumCharsLine(_context.getResources().getInteger(R.integer.search_page_lines_num_chars))
                .build();

        // Wrapping the request lets it run at once or after the issue lookup, so the header item
        // is filled from a loaded issue before the first response is handled.
        final Runnable searchPageRequest = new Runnable()
        {
            @Override
            public void run()
            {
                _searchService.searchPages(259, searchPageQuery, new Callback<SearchPagesResponse>()
                {
                    @Override
                    public void callback(@Nullable SearchPagesResponse result, int outputFlags, @NonNull ConnectionError error)
                    {
                        // With a null listener the response is dropped, and the offset and list
                        // stay as they were.
                        if (listener != null)
                        {
                            if(isLimitError(error))
                            {
                                SearchLimitReachItem searchLimitReachItem = new SearchLimitReachItem();
                                // contains uses equals, so the limit item is skipped when an equal
                                // item is already in the list.
                                if(!_pageItems.contains(searchLimitReachItem))
                                {
                                    _pageItems.add(searchLimitReachItem);
                                }
                                listener.onSearchPagesRetrieved(_pageItems, false, _pageStartOffset, error);
                            }
                            else
                            {
                                if (result != null)
                                {
                                    // The header is filled from _currentIssueKiosk, which was set
                                    // before this request was sent.
                                    if (_pageItems.isEmpty())
                                    {
                                        // Add SearchHeaderItem and SearchCounterItem to Page items list if it's the first query
                                        final SearchHeaderItem searchHeaderItem = new SearchHeaderItem();
                                        searchHeaderItem.setIssueKiosk(_currentIssueKiosk);
                                        searchHeaderItem.setRatio(_currentRatio);
                                        _pageItems.add(searchHeaderItem);
                                        // The counter holds the server's total, with the pages
                                        // plural resource for its wording.
                                        _pageItems.add(new SearchCounterItem(result.getTotal(), query, R.plurals.search_pages_results));
                                    }
                                    // An empty or null hit list leaves the offset where it was, so
                                    // the next call asks for the same offset.
                                    if (result.getHits() != null && result.getHits().size() > 0)
                                    {
                                        _pageStartOffset += limit;
                                        for (SearchPagesResponse.Hit pageHit : result.getHits())
                                        {
                                            _pageItems.add(new SearchPageItem(pageHit));
                                        }
                                    }
                                }
                                // More is expected only for a full page: 10 hits for a limit of 10
                                // gives true, 9 gives false. A null result gives false.
                                boolean moreToLoad = (result != null && result.getHits() != null && result.getHits().size() >= limit);
                                // The listener gets the controller's own list, not a copy, so
                                // later responses and resets change the list it already holds.
                                listener.onSearchPagesRetrieved(_pageItems, moreToLoad, _pageStartOffset, error);
                            }
                        }
                    }
                });
            }
        };

        // Retrieve _currentIssueKiosk only if null
        if (_currentIssueKiosk != null)
        {
            // The issue is already cached, so no lookup is made before the request.
            searchPageRequest.run();
        }
        else
        {
            // The page search is sent only from this callback, and only once an issue has arrived.
            _issuePresentation.retrieveIssueAndTitleOnce(issueId, new IssuePresentationInterface.IssueAndTitleListener()
            {
                @Override
                public void onIssueAndTitleGot(IssueKiosk issueKiosk, Title title, ConnectionError error)
                {
                    if (issueKiosk != null)
                    {
                        _currentIssueKiosk = issueKiosk;
                        // The ratio is computed before the request runs, so the header item
                        // created in the first response receives it.
                        _currentRatio = StoreKitViewUtil.getRatioDimensions(issueKiosk.getMetaDatas());

                        // Launch search page query
                        searchPageRequest.run();
                    }
                    else if (listener != null)
                    {
                        // When no issue arrives, the search is never sent. The listener receives a
                        // null list, offset 0 and the lookup error, so listeners must accept a
                        // null list.
                        listener.onSearchPagesRetrieved(null, false, 0, error);
                    }
                }
            });
        }
    }

    @Override
    public void getAllPages(String query, String issueId, String bestZaveId, String bestReaderId, int baseLimit, int endOffset, final SearchPageListener listener)
    {
        // The reset also clears the cached issue, so the first iteration loads the issue and later
        // iterations reuse it.
        resetPageStartOffset();

        final int finalBaseLimit = baseLimit;
        final int finalEndOffset = endOffset;
        final String finalQuery = query;
        final String finalIssueId = issueId;
        final String finalBestZaveId = bestZaveId;
        final String finalBestReaderId = bestReaderId;
        Runnable iterate = new Runnable()
        {
            // Start of the page being requested, counted separately from _pageStartOffset.
            int offset = 0;

            @Override
            public void run()
            {
                nextSearchPages(finalQuery, finalIssueId, finalBestZaveId, finalBestReaderId, finalBaseLimit, new SearchPageListener()
                {
                    @Override
                    public void onSearchPagesRetrieved(List<DisplayableItem> pages, boolean moreToLoad, int lastOffset, ConnectionError error)
                    {
                        // Example with a base limit of 10 and an end offset of 30: requests go out
                        // at 0, 10 and 20. After the third, 20+10 is not below 30 and the loop
                        // stops. Any error that isSuccess rejects ends it early.
                        if (ConnectionError.isSuccess(error) && offset + finalBaseLimit < finalEndOffset)
                        {
                            offset += finalBaseLimit;
                            run();
                        }
                        else
                        {
                            // The reported offset is always the requested end offset, 30 in the
                            // example above, not the loop counter or lastOffset.
                            listener.onSearchPagesRetrieved(pages, moreToLoad, finalEndOffset, error);
                        }
                    }
                });
            }
        };
        iterate.run();
    }

    /********************************************************************
     *                          Private methods
     ********************************************************************/

    private boolean isLimitError(@NonNull final ConnectionError error)
    {
        // True only when the error wraps a Volley error with a network response whose status
        // equals the activity's limit-reached code. Errors with no response never count.
        return error != null
            && error.getVolleyError() != null
            && error.getVolleyError().networkResponse != null
            && error.getVolleyError().networkResponse.statusCode == SearchKioskActivity.HTTP_CODE_LIMIT_REACHED;
    }
}
