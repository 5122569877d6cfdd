/*
 * Hosts a vertical, endlessly scrolling list of search results and leaves the actual querying to
 * subclasses through buildAdapter, executeNextQuery and executeAllQueries. onCreate builds the
 * adapter once, and onCreateView wires the recycler, the swipe-refresh layout and its load-more
 * callback. Scrolling near the end runs executeNextQuery, and each subclass result callback passes
 * the rows to internalUpdate, which swaps the adapter content or shows the no-content view. The
 * _moreToLoad flag is shared between the scroll callback and the results, so only one next-page
 * query runs at a time. After recreation, executeAllQueries reloads every page and restores the
 * scroll state saved in onSaveInstanceState.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.ImprovedSwipeRefreshLayout;
import com.ralvavan.framework.utils.widgets.recycler.BaseItemAnimator;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.fragment.UpdateCallback;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for search content.
 */
public abstract class BaseSearchFragment extends Fragment implements UpdateCallback {

    /**
     * Static, so it is shared by every search fragment instance; it is only used to post and
     * cancel _taskStopSpinner.
     */
    private static final Handler sHandler = new Handler();

    /**
     * How many screen heights of rows one query asks for; getLimit multiplies by it.
     */
    private static final int SCREENS = 2;

    protected SearchAdapter _adapter;
    /**
     * Starts true so the first scroll load is allowed. onLoad clears it, and each subclass result
     * callback sets it from the controller, which blocks a second next-page query while one is
     * pending.
     */
    protected boolean _moreToLoad;
    /**
     * Cached page size from getLimit; 0 means it has not been computed yet.
     */
    protected int _limit;

    protected ViewGroup _container;
    protected RecyclerView _contentRecycler;
    protected RecyclerView.LayoutManager _layoutManager;
    protected ImprovedSwipeRefreshLayout _swipeRefreshLayout;
    /**
     * Scroll position reapplied after executeAllQueries. It is read from the saved bundle in
     * onCreateView or captured by a subclass when an item is clicked.
     */
    protected Parcelable _recyclerState;

    /**
     * No-content view shown in place of results when a query returns nothing.
     */
    private BaseListNoContentItemView _error;

    /**
     * Stops the refresh spinner
     */
    private final Runnable _taskStopSpinner = new Runnable() {
        @Override
        public void run() {
            if (_swipeRefreshLayout != null) {
                _swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    public BaseSearchFragment() {
        _moreToLoad = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here and not in onCreateView, so it and its rows outlive view
        // recreation. It runs before a subclass's own onCreate body, so buildAdapter must not rely
        // on fields that body sets.
        _adapter = buildAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
        _container = view;
        _contentRecycler = view.findViewById(R.id.search_content_view);
        // New rows start half their height above their slot and fully transparent. They then slide
        // down and fade in over the platform short animation time, and endAdd forces the final
        // values if the animation ends early.
        _contentRecycler.setItemAnimator(new BaseItemAnimator() {
            @Override
            protected void startAdd(View view) {
                view.setTranslationY(-view.getHeight() / 2);
                view.setAlpha(0);
            }

            @Override
            protected ViewPropertyAnimatorCompat animAdd(View view, ViewPropertyAnimatorCompat viewPropertyAnimatorCompat) {
                return viewPropertyAnimatorCompat.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0)
                        .alpha(1);
            }

            protected void endAdd(View view) {
                view.setTranslationY(0);
                view.setAlpha(1);
            }
        });
        _contentRecycler.setAdapter(_adapter);
        _layoutManager = new SearchLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        _contentRecycler.setLayoutManager(_layoutManager);

        _error = view.findViewById(R.id.no_content_view);
        _swipeRefreshLayout = view.findViewById(R.id.search_swipe_container);

        configureEndlessScroll();

        // A saved state means the rows must be rebuilt up to the saved offset and the scroll
        // restored. An empty adapter with no saved state means a first load. Otherwise the adapter
        // already holds rows and nothing is queried.
        if(savedInstanceState != null) {
            // Avoid to hide the spinner if the view is recreated. It will be hidden on call of [internalUpdate]
            setProgressBar(true);
            _recyclerState = savedInstanceState.getParcelable("recyclerState");
            executeAllQueries();
        } else if (_adapter.getItemCount() == 0){
            setProgressBar(true);
            executeNextQuery();
        }

        // Applied after the queries start; 5 dp is converted to pixels for the current density.
        ViewCompat.setElevation(_contentRecycler, Pixels.convertDipsToPixels(5));
        return view;
    }

    /**
     * Updates the content
     */
    @Override
    public void update() {
        // Ignored while detached, because getResources and the views are only usable while the
        // fragment is added.
        if (isAdded()) {
            // With no rows the full progress bar is shown. With rows the swipe spinner is used
            // instead, so existing results stay visible during the reload.
            if(_adapter.getItemCount() == 0) {
                setProgressBar(true);
            } else {
                _swipeRefreshLayout.setRefreshing(true);
            }
            executeAllQueries();
        }
    }

    /**
     * Configure endless scrolling
     */
    private void configureEndlessScroll() {
        _swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.spinner_colors));
        _swipeRefreshLayout.setEnabled(true);
        // The second argument is half the page size, rounded up; with a limit of 16 it is 8.
        _swipeRefreshLayout.setSwipeCallback(new ImprovedSwipeRefreshLayout.BaseOnSwipeCallback((LinearLayoutManager)_layoutManager, (int)Math.ceil(getLimit() / 2d)) {
            @Override
            public boolean shouldLoad() {
                // Both the parent's position check and this fragment's _moreToLoad flag must allow
                // the load.
                return _moreToLoad && super.shouldLoad();
            }

            @Override
            public void onLoad() {
                // Cleared before the query starts, so further scroll events cannot start a
                // duplicate load before the result arrives.
                _moreToLoad = false;
                executeNextQuery();
                _swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * The value is computed once and reused. For example, a 1920 px longest side with 240 px rows
     * gives ceil(1920 / 240 * 2) = 16 items per query.
     */
    protected int getLimit() {
        if(_limit == 0) {
            int itemH = getResources().getDimensionPixelOffset(R.dimen.search_issue_height);
            Point p = new Point();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // getRealSize includes system decorations and exists only from API 17; older devices
            // fall back to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(p);
            } else {
                display.getSize(p);
            }
            // The longer side is used, so the page size is the same in portrait and landscape.
            int height = Math.max(p.x, p.y);
            _limit = (int)Math.ceil((float)height / itemH * SCREENS);
        }

        return _limit;
    }

    /**
     * Displays a progress bar
     * @param enabled Hides it if false.
     */
    public void setProgressBar(boolean enabled) {
        // Showing the progress bar always hides the error view. Hiding it leaves the error view as
        // it is, so internalUpdate decides its visibility.
        StoreKitViewUtil.setProgressBar(_container, enabled);
        if(enabled) {
            // Hides the error view
            _error.setVisibility(View.GONE);
        }
    }

    /**
     * Called by subclass result callbacks for both first-page and reload results.
     */
    protected void internalUpdate(List<DisplayableItem> results, ConnectionError connectionError) {
        // Stops spinner
        sHandler.removeCallbacks(_taskStopSpinner);
        sHandler.postDelayed(_taskStopSpinner, 1000);

        // Hides progress bar if present
        setProgressBar(false);

        // Null and empty results are treated alike: the adapter is cleared, and the no-content
        // view shows the offline text and the given connection error.
        if (results == null || results.isEmpty()) {

            // Assumes it's an error
            NoContentDTO model = new NoContentDTO(connectionError);
            model.setNoContentErrorText(getResources().getString(R.string.search_error_offline));

            _error.setVisibility(View.VISIBLE);
            _error.updateModel(model);
            _adapter.update(new ArrayList<>());

        } else {
            _error.setVisibility(View.GONE);
            _adapter.update(results);
        }
    }

    /**
     * Saves scroll state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(_layoutManager != null) {
            // Read back under the same key in onCreateView. It is skipped when no view was ever
            // created.
            outState.putParcelable("recyclerState", _layoutManager.onSaveInstanceState());
        }
    }

    /**
     * executeNextQuery loads the page after the current one. executeAllQueries reloads everything
     * up to the subclass's saved end offset. Both must end by calling internalUpdate.
     */
    abstract SearchAdapter buildAdapter();
    abstract void executeAllQueries();
    abstract void executeNextQuery();

    /**
     * Particular LinearLayoutManager that scrolls more slowly
     */
    protected static class SearchLayoutManager extends LinearLayoutManager {

        /**
         * The number of ms to spent to scroll 1px when a page is 1px
         */
        private static final float DURATION = 1000;
        private Context _context;
        public SearchLayoutManager(Context context) {
            super(context);
            _context = context;
        }

        public SearchLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            _context = context;
        }

        public SearchLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            _context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                int position) {
            // Read once when the scroll starts; it is the distance already scrolled from the top.
            final int scrollOffset = computeVerticalScrollOffset(state);
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(_context) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates to LinearLayoutManager, so the direction follows the layout's
                    // orientation.
                    return SearchLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel scale with the current offset. From 5000 px down, 0.2
                    // ms per pixel returns to the top in about one second, however far the list
                    // was scrolled.
                    return DURATION / scrollOffset;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
