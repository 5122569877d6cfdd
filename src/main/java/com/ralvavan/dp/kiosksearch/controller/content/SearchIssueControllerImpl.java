/*
 * Runs paged issue searches through the search service and gathers the results into one list of
 * displayable items, which is handed to the listener after each response. nextSearchIssues builds
 * its query from the current offset. Its callback adds a counter item to an empty list, then one
 * item per hit using the content picked by getBestContent, and advances the offset. A
 * limit-reached HTTP status instead adds a single limit item and reports nothing more to load.
 * getAllIssues resets the state and chains nextSearchIssues calls up to an end offset. The list
 * and offset carry over between calls until resetIssueStartOffset clears them.
 */
package com.ralvavan.dp.kiosksearch.controller.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ApplicationData;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.dp.kiosksearch.activity.SearchKioskActivity;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchCounterItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchLimitReachItem;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search.SearchZaveInfo;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search.SearchZaveMatcher;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchIssueControllerImpl implements SearchIssueControllerInterface
{
    private SearchServiceInterface _searchService;

    // Context
    private Context _context;

    // Offset for issue search request
    private List<DisplayableItem> _issueItems = new ArrayList<>();
    /**
     * Offset for the next request. It grows by the requested limit after each response whose hit
     * list is non-null, even when that page came back short.
     */
    private int _issueStartOffset = 0;

    public SearchIssueControllerImpl(Context context)
    {
        // The application context is kept so the controller never holds an activity. The context
        // passed to nextSearchIssues is still the one used for content matching.
        _context = context.getApplicationContext();
        _searchService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getSearchService();
    }

    @Override
    public void resetIssueStartOffset()
    {
        _issueStartOffset = 0;
        // Clearing the list also makes the next non-null response insert a fresh counter item,
        // because the counter is only added while the list is empty.
        _issueItems.clear();
    }

    @Override
    public boolean isFullIndexationEnabled()
    {
        // True only when the connection helper reports the full indexation mode.
        return ApplicationData.IndexationMode.full.equals(ConnectionHelper.getInstance(_context).getIndexationMode());
    }

    @Override
    public void nextSearchIssues(final Context context, final String query, final int limit, final SearchIssueListener listener)
    {
        // The offset is read here, when the call is made, and the callback advances it later. A
        // call made before the previous callback has arrived therefore requests the same offset
        // again.
        final SearchIssueQuery searchIssueQuery = new SearchIssueQuery.Builder()
                .setSearchRequest(query)
                .setLimit(limit)
                .setOffset(_issueStartOffset)
                .build();

        _searchService.searchIssues(259, searchIssueQuery,
                new Callback<SearchIssuesResponse>()
                {
                    @Override
                    public void callback(@Nullable SearchIssuesResponse result, int outputFlags, @NonNull ConnectionError error)
                    {
                        // With a null listener the whole response is dropped, including the offset
                        // update and any list changes.
                        if (listener != null)
                        {
                            // A limit error is checked before the result. The same list is
                            // returned with moreToLoad false and the offset unchanged.
                            if(isLimitError(error))
                            {
                                SearchLimitReachItem searchLimitReachItem = new SearchLimitReachItem();
                                // contains uses equals, so the limit item is skipped when an equal
                                // item is already in the list.
                                if(!_issueItems.contains(searchLimitReachItem))
                                {
                                    _issueItems.add(searchLimitReachItem);
                                }
                                listener.onSearchItemsRetrieved(_issueItems, false, _issueStartOffset, error);
                            }
                            else
                            {
                                if (result != null)
                                {
                                    if (_issueItems.isEmpty())
                                    {
                                        // The counter shows the server's total, not the number of
                                        // hits loaded so far. For example, a total of 120 with a
                                        // limit of 20 shows 120 after the first page.
                                        _issueItems.add(new SearchCounterItem(result.getTotal(), query));
                                    }
                                    if (result.getHits() != null)
                                    {
                                        // The offset grows by the requested limit, not by the hit
                                        // count. With a limit of 20 and only 7 hits, the offset
                                        // still moves from 40 to 60.
                                        _issueStartOffset += limit;
                                        for (SearchIssuesResponse.Hit issueHit : result.getHits())
                                        {
                                            // getBestContent returns null when no content has a
                                            // reader id or the matcher finds no match, and that
                                            // null is passed to from as it is.
                                            _issueItems.add(SearchIssueItem.from(issueHit, getBestContent(context, issueHit.getContentList()), query));
                                        }
                                    }
                                }
                                // More is expected only when the page came back full: 20 hits for
                                // a limit of 20 gives true, 19 gives false. A null result or null
                                // hits gives false.
                                boolean moreToLoad = (result != null && result.getHits() != null && result.getHits().size() >= limit);
                                // The listener gets the controller's own list, not a copy, so
                                // later responses and resets change the list it already holds.
                                listener.onSearchItemsRetrieved(_issueItems, moreToLoad, _issueStartOffset, error);
                            }
                        }
                    }
                });
    }

    @Override
    public void getAllIssues(Context context, String query, int baseLimit, int endOffset, final SearchIssueListener listener)
    {
        // The pass restarts at offset 0 with an empty list, so the final callback receives every
        // page loaded during this pass.
        resetIssueStartOffset();

        final int finalBaseLimit = baseLimit;
        final int finalEndOffset = endOffset;
        final String finalQuery = query;
        final Context finalContext = context;
        // Each successful response calls run again from inside the listener, so requests go out
        // strictly one after another.
        Runnable iterate = new Runnable()
        {
            // Start of the page being requested, counted separately from _issueStartOffset.
            int offset = 0;

            @Override
            public void run()
            {
                nextSearchIssues(finalContext, finalQuery, finalBaseLimit, new SearchIssueListener()
                {
                    @Override
                    public void onSearchItemsRetrieved(List<DisplayableItem> issues, boolean moreToLoad, int lastOffset, ConnectionError error)
                    {
                        // Example with a base limit of 20 and an end offset of 60: after the first
                        // response 0+20<60, so offset becomes 20. After the next, 20+20<60, so
                        // offset becomes 40. Then 40+20 is not below 60 and the loop stops, after
                        // three requests. Any error that isSuccess rejects ends the loop early. A
                        // short page does not end it.
                        if (ConnectionError.isSuccess(error) && offset + finalBaseLimit < finalEndOffset)
                        {
                            offset += finalBaseLimit;
                            run();
                        }
                        else
                        {
                            // The reported offset is the local counter, which is 40 in the example
                            // above, not the lastOffset of the final response.
                            listener.onSearchItemsRetrieved(issues, moreToLoad, offset, error);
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

    @Nullable
    private SearchIssuesResponse.Hit.Content getBestContent(final Context context, final List<SearchIssuesResponse.Hit.Content> content)
    {
        // Each match key is mapped back to its content so the matcher's choice can be turned into
        // a content entry. Under HashMap rules, a later content whose key is equal to an earlier
        // one replaces it.
        final Map<SearchZaveInfo, SearchIssuesResponse.Hit.Content> zaveInfoContentMap = new HashMap<>();
        // The content list must be non-null because it is iterated directly.
        for (final SearchIssuesResponse.Hit.Content c : content)
        {
            // Content without a reader id is left out and can never be chosen.
            if (!TextUtils.isEmpty(c.getReaderId()))
            {
                // A missing diagonal becomes 0. Otherwise the text is read with Float.valueOf,
                // which throws NumberFormatException on text that is not a number.
                SearchZaveInfo zaveInfo = new SearchZaveInfo.Builder()
                        .setDensity(SourceInfo.SourceScreenDensity.parse(c.getScreenDensity()))
                        .setDiagonal(c.getDiagonal() != null ? Float.valueOf(c.getDiagonal()) : 0)
                        .setKind(SourceInfo.SourceKind.parse(c.getKind()))
                        .setResolution(c.getResolution())
                        .setSize(SourceInfo.SourceScreenSize.parse(c.getScreenSize()))
                        .setSourceType(SourceInfo.SourceType.parse(c.getType()))
                        .setIsDefaultReader(c.isDefault()).setZaveId(c.getZaveId()).build();
                zaveInfoContentMap.put(zaveInfo, c);
            }
        }
        SearchZaveMatcher matcher = new SearchZaveMatcher();
        // Only the keys built above are offered, matched for the content source type with an
        // unknown format type.
        final SearchZaveInfo bestZaveInfo = matcher.getBestZaveInfo(context, zaveInfoContentMap.keySet(), SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW);
        // If the matcher returns a key that is not in the map, or null, the lookup yields null.
        return zaveInfoContentMap.get(bestZaveInfo);
    }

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
