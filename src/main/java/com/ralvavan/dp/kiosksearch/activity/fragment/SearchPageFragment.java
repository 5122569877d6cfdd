/*
 * Shows page-level search results for a query inside one issue, identified by the issue, zave and
 * reader ids passed to newInstance. It follows the same flow as the issue search: executeNextQuery
 * appends the next page and records the end offset, executeAllQueries rebuilds up to that offset
 * and restores the scroll position. Clicking a page turns its deep link into an app-scheme URI and
 * passes it to the application's deep-link handler, which is cancelled whenever the fragment
 * pauses.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.controller.content.SearchPageControllerImpl;
import com.ralvavan.dp.kiosksearch.controller.content.SearchPageControllerInterface;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchCounterDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchHeaderDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchLimitReachDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchPageDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager.AdapterDelegateManager;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;

import java.util.List;

public class SearchPageFragment extends BaseSearchFragment {

    /**
     * All four values go into the arguments bundle, which onCreate reads back, so the fragment
     * must be created here.
     */
    public static SearchPageFragment newInstance(String queryString, String issueId, String zaveId, String readerId) {
        Bundle args = new Bundle();
        args.putString("query", queryString);
        args.putString("issueId", issueId);
        args.putString("zaveId", zaveId);
        args.putString("readerId", readerId);
        SearchPageFragment fragment = new SearchPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SearchPageControllerInterface _controller;

    private String _issueId;
    private String _query;
    private String _zaveId;
    private String _readerId;

    /**
     * Offset after the last loaded page. It is saved in the instance state and used by getAllPages
     * to reload the same range.
     */
    private int _currentEndOffset;

    /**
     * Obtained from the application singleton when the fragment object is constructed, and shared
     * between page clicks and onPause.
     */
    private final StoreKitDeepLinkHandlerInterface _deeplinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();

    /**
     * Starts fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After reading the arguments and saved offset, onCreate resets the controller's page
        // start offset on every creation, so page counting starts from the beginning each time.
        _controller = new SearchPageControllerImpl(getContext());

        _query = getArguments().getString("query");
        _issueId = getArguments().getString("issueId");
        _zaveId = getArguments().getString("zaveId");
        _readerId = getArguments().getString("readerId");

        if (savedInstanceState != null) {
            _currentEndOffset = savedInstanceState.getInt("currentOffset");
        }

        // This will count the pages from the start
        _controller.resetPageStartOffset();
    }

    @Override
    void executeNextQuery() {
        _controller.nextSearchPages(_query, _issueId, _zaveId, _readerId, getLimit(), new SearchPageControllerInterface.SearchPageListener() {
            @Override
            public void onSearchPagesRetrieved(List<DisplayableItem> pages, boolean moreToLoad, int lastOffset, ConnectionError connectionError) {
                _moreToLoad = moreToLoad;
                // Recorded before internalUpdate, so an instance state saved afterwards includes
                // this page.
                _currentEndOffset = lastOffset;
                internalUpdate(pages, connectionError);
            }
        });
    }

    @Override
    void executeAllQueries() {
        // Reloads from the start up to the stored end offset, which stays unchanged here.
        _controller.getAllPages(_query, _issueId, _zaveId, _readerId, getLimit(), _currentEndOffset, new SearchPageControllerInterface.SearchPageListener() {
            @Override
            public void onSearchPagesRetrieved(List<DisplayableItem> pages, boolean moreToLoad, int lastOffset, ConnectionError connectionError) {
                _moreToLoad = moreToLoad;
                internalUpdate(pages, connectionError);

                // Restore last position
                _layoutManager.onRestoreInstanceState(_recyclerState);
            }
        });
    }

    @Override
    SearchAdapter buildAdapter() {
        SearchPageDelegate.OnPageClickListener onItemClickListener = new SearchPageDelegate.OnPageClickListener() {

            boolean isCompleted = true;

            @Override
            public void onPageClick(String deepLink) {

                // A single leading slash is removed before the scheme is added. For example,
                // "/issue/12/page/3" becomes "issue/12/page/3" and then
                // "<scheme>://issue/12/page/3", with the scheme taken from the app resources.
                if(!TextUtils.isEmpty(deepLink) && deepLink.startsWith("/")) {
                    deepLink = deepLink.substring(1, deepLink.length());
                }

                deepLink = getResources().getString(R.string.afsmt_app_scheme)+"://"+deepLink;
                // The handler receives the current activity and the parsed URI; the last two
                // arguments are passed as null.
                _deeplinkHandler.handleDeepLink(getActivity(), Uri.parse(deepLink), null, null);
            }
        };


        View.OnClickListener onLimitReachListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit-reached row returns the list to the top using SearchLayoutManager's
                // timed smooth scroll.
                _contentRecycler.smoothScrollToPosition(0);
            }
        };


        return new SearchAdapter() {
            @Override
            protected void setDelegate(AdapterDelegateManager<DisplayableItem> manager) {
                // Besides page rows, counter rows and the limit-reached row, this adapter also
                // registers a header delegate.
                manager.addDelegate(new SearchPageDelegate(onItemClickListener))
                        .addDelegate(new SearchCounterDelegate())
                        .addDelegate(new SearchLimitReachDelegate(onLimitReachListener))
                        .addDelegate(new SearchHeaderDelegate());
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls cancel on the shared deep-link handler each time the fragment pauses, including
        // after a page click has passed it a link.
        _deeplinkHandler.cancel();
    }

    /**
     * Saves scroll state and current end position
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written next to the base class's scroll state and read back in onCreate.
        outState.putInt("currentOffset", _currentEndOffset);
    }

}
