package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.ralvavan.framework.R;

/**
 * Custom layout for improving {@link android.support.v4.widget.SwipeRefreshLayout SwipeRefreshLayout}
 */
public class ImprovedSwipeRefreshLayout extends SwipeRefreshLayout
{
    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final String TAG = ImprovedSwipeRefreshLayout.class.getCanonicalName();
    private int _scrollableChildId;
    private View _scrollableChild;
    private int _position;
    private OnSwipeCallback _callback;

    /**
     * Without attributes, the child id stays 0 and the position stays TOP.
     */
    public ImprovedSwipeRefreshLayout(Context context)
    {
        super(context);
    }

    public ImprovedSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImprovedSwipeLayoutAttrs, 0, 0);
        _scrollableChildId = attributes.getResourceId(R.styleable.ImprovedSwipeLayoutAttrs_scrollableChildId, 0);
        // The default -1 matches neither TOP nor BOTTOM. Only BOTTOM changes behaviour.
        _position = attributes.getInteger(R.styleable.ImprovedSwipeLayoutAttrs_indicatorPosition, -1);

        attributes.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        _scrollableChild = findViewById(_scrollableChildId);

        if (_position == BOTTOM)
        {
            // Flipping the whole layout makes the refresh indicator appear at the bottom. Rotating
            // the child back cancels the flip so its content reads upright.
            setRotation(180);

            if (_scrollableChild != null)
            {
                _scrollableChild.setRotation(180);
            }
        }
    }

    @Override
    public boolean canChildScrollUp()
    {
        boolean up = false;

        ensureScrollableChild();

        if (_scrollableChild == null)
        {
            // No child id was given (the context-only constructor): the layout's own check.
            return super.canChildScrollUp();
        }

        if (_scrollableChild instanceof AbsListView)
        {
            AbsListView absListView = (AbsListView) _scrollableChild;
            int last = absListView.getChildCount() - 1;

            //The list has children and is not at the top (in BOTTOM mode, the layout is flipped: not at the bottom)
            if (last >= 0 && (_position == BOTTOM
                    ? absListView.getLastVisiblePosition() < absListView.getCount() - 1 || absListView.getChildAt(last).getBottom() > absListView.getHeight() - absListView.getPaddingBottom()
                    : absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop()))
            {
                up = true;
            }
        }

        else if (ViewCompat.canScrollVertically(_scrollableChild, _position == BOTTOM ? 1 : -1) && _callback == null)
        {
            // Reached only without a callback. In BOTTOM mode the layout is flipped, so the
            // child's downward scroll (direction 1) counts as "up".
            up = true;
        }

        else if (_callback != null)
        {
            //The callback says we should load more, so bring up the indicator
            if (_callback.shouldLoad())
            {
                // Leaving up false lets the pull gesture start and show the indicator while onLoad
                // runs.
                _callback.onLoad();
            }

            //Don't load more, it's not time yet
            else
            {
                // Returning true blocks the gesture, so the child keeps scrolling instead.
                up = true;
            }
        }

        return up;
    }

    /**
     * Set the callback in charge of notifying the view if we need to load more items or not
     *
     * @param callback The implementation of the callback
     */
    public void setSwipeCallback(OnSwipeCallback callback)
    {
        this._callback = callback;
    }

    /**
     * Helper method for getting the scrollable view, looking it up again if it is not known yet.
     */
    private void ensureScrollableChild()
    {
        if (_scrollableChild == null)
        {
            _scrollableChild = findViewById(_scrollableChildId);
        }

        // Applied on every check because a child found only here was not rotated in
        // onFinishInflate.
        if (_scrollableChild != null && _position == BOTTOM)
        {
            _scrollableChild.setRotation(180);
        }
    }

    /**
     * Callback class used to notify the implementation that the swipe layout has reach a certain position
     */
    public interface OnSwipeCallback
    {
        /**
         * The class implementing it can decide of a condition to call {@link OnSwipeCallback#onLoad() onLoad} or not
         */
        boolean shouldLoad();

        /**
         * Will trigger the loading of more content or information
         */
        void onLoad();
    }

    /**
     * Useful base implementation of {@link OnSwipeCallback}. Already triggers when it reaches the last x position, x being the threshold
     */
    public static abstract class BaseOnSwipeCallback implements OnSwipeCallback
    {
        private int _threshold;
        private LinearLayoutManager _manager;

        public BaseOnSwipeCallback(LinearLayoutManager manager, int threshold)
        {
            _manager = manager;
            _threshold = threshold;
        }

        @Override
        public boolean shouldLoad()
        {
            int currentCount = _manager.getItemCount();
            int currentLastVisible = _manager.findLastVisibleItemPosition();

            // True only at two exact positions, not a range: with 20 items and threshold 5, it
            // fires when the last visible item is 14 or 19. With an empty list, both sides are -1,
            // so it is true.
            return currentLastVisible == currentCount - 1 - _threshold || currentLastVisible == currentCount - 1;
        }
    }
}
