/*
 * Shows issue search results for a query string passed through newInstance, built on the base
 * fragment's endless list. executeNextQuery fetches the next page from the issue controller and
 * records the end offset it reports. executeAllQueries reloads up to that saved offset and then
 * restores the scroll position. Clicking an issue either reports it to a host activity that
 * implements OnIssueClickedListener or opens the detail activity.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.controller.content.SearchIssueControllerImpl;
import com.ralvavan.dp.kiosksearch.controller.content.SearchIssueControllerInterface;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchCounterDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchIssueDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchLimitReachDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager.AdapterDelegateManager;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.List;

public class SearchIssueFragment extends BaseSearchFragment {

    /**
     * The only place the "query" argument is set; onCreate reads it, so the fragment must be
     * created through this method.
     */
    public static SearchIssueFragment newInstance(String queryString) {
        Bundle args = new Bundle();
        args.putString("query", queryString);
        SearchIssueFragment fragment = new SearchIssueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SearchIssueControllerInterface _controller;
    private OnIssueClickedListener _callback;
    private String _query;

    public interface OnIssueClickedListener {
        void onIssueClicked(SearchIssueItem issue);
    }

    /**
     * Offset after the last loaded page. It is set only by next-page results, saved with the
     * instance state, and passed to getAllIssues to rebuild the same range.
     */
    private int _currentEndOffset;

    /**
     * Fragment starting. Getting required fields.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _controller = new SearchIssueControllerImpl(getContext());
        _query = getArguments().getString("query");
        if (savedInstanceState != null) {
            // Restored here because executeAllQueries runs from onCreateView, after onCreate.
            _currentEndOffset = savedInstanceState.getInt("currentOffset");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is only set when the host implements the interface; otherwise clicks on
        // issues with pages do nothing.
        if(context instanceof OnIssueClickedListener) {
            _callback = (OnIssueClickedListener) context;
        }
    }

    /**
     * Execute the next search
     */
    @Override
    void executeNextQuery() {
        // The controller decides the starting offset; this fragment passes only the query and page
        // size.
        _controller.nextSearchIssues(getContext(), _query, getLimit(), new SearchIssueControllerInterface.SearchIssueListener() {
            @Override
            public void onSearchItemsRetrieved(List<DisplayableItem> issues, boolean moreToLoad, int lastOffset, ConnectionError connectionError) {
                _moreToLoad = moreToLoad;
                // Stored before internalUpdate so that a saved instance state taken afterwards
                // covers the new page.
                _currentEndOffset = lastOffset;
                internalUpdate(issues, connectionError);
            }
        });
    }

    /**
     * Executes the search this time restoring from [_currentEndOffset]
     */
    @Override
    void executeAllQueries() {
        // The end offset is not updated here, because the reload reaches the offset already
        // stored.
        _controller.getAllIssues(getContext(), _query, getLimit(), _currentEndOffset, new SearchIssueControllerInterface.SearchIssueListener() {
            @Override
            public void onSearchItemsRetrieved(List<DisplayableItem> issues, boolean moreToLoad, int lastOffset, ConnectionError connectionError) {
                _moreToLoad = moreToLoad;
                internalUpdate(issues, connectionError);

                // Restore last position
                _layoutManager.onRestoreInstanceState(_recyclerState);
            }
        });
    }

    /**
     * Creates an adapter, listening to click events
     */
    @Override
    SearchAdapter buildAdapter() {
        SearchIssueDelegate.OnSearchIssueClickListener onClickListener = new SearchIssueDelegate.OnSearchIssueClickListener() {
            @Override
            public void onIssueClick(SearchIssueItem item) {
                // Captured before leaving the list, so a later reload can return to this position.
                _recyclerState = _layoutManager.onSaveInstanceState();
                // Issues with at least one page go to the host; those without pages open the
                // detail activity, identified by item id and the Issue class.
                if(item.getPageCount() > 0) {
                    if (_callback != null) {
                        _callback.onIssueClicked(item);
                    }
                }
                else {
                    String id = item.getId();

                    Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                    intent.putExtra("EXTRA_ITEM_ID", id);
                    intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                    getContext().startActivity(intent);
                    ((AppCompatActivity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        };

        View.OnClickListener onLimitReachListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit-reached row scrolls back to the top through SearchLayoutManager's
                // timed smooth scroll.
                _contentRecycler.smoothScrollToPosition(0);
            }
        };


        return new SearchAdapter() {
            @Override
            protected void setDelegate(AdapterDelegateManager<DisplayableItem> manager) {
                manager.addDelegate(new SearchCounterDelegate())
                    .addDelegate(new SearchIssueDelegate(onClickListener))
                    .addDelegate(new SearchLimitReachDelegate(onLimitReachListener));
            }
        };
    }

    /**
     * Saves scroll state and current end position
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored next to the base class's scroll state; onCreate reads it back under the same key.
        outState.putInt("currentOffset", _currentEndOffset);
    }
}
