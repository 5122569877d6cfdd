/*
 * Runs kiosk search on top of the recent-search screen. A submitted query clears the fragment back
 * stack and shows an issue-results fragment, and clicking an issue pushes a page fragment above
 * it. A dimming background view fades in while fragments are shown and fades out on close. From
 * JELLY_BEAN_MR2 on, the fragment container is also clipped upward before the inherited close
 * animation runs. Back presses and overlay taps either pop a fragment or close, depending on the
 * back stack depth. A network broadcast receiver swallows 400 responses and forwards update
 * broadcasts to fragments implementing UpdateCallback.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.dp.kiosksearch.activity.fragment.SearchIssueFragment;
import com.ralvavan.dp.kiosksearch.activity.fragment.SearchPageFragment;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.fragment.UpdateCallback;
import com.ralvavan.utils.view.StoreModelUtils;

import java.util.List;

public class SearchKioskActivity extends SearchRecentActivity implements SearchIssueFragment.OnIssueClickedListener {

    /**
     * Volley errors whose network response carries this status are dropped by the receiver instead
     * of being passed to the default error handling.
     */
    public static final int HTTP_CODE_LIMIT_REACHED = 400;

    protected View _background;
    protected View _fragmentContainer;
    protected View _rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only smartphones are locked to portrait; other devices keep the orientation from the
        // platform and manifest.
        if (StoreModelUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        _rootView = findViewById(R.id.rootview);
        _background = findViewById(R.id.search_touchzone);
        _fragmentContainer = findViewById(R.id.search_fragment_root_view);

        // When the activity is recreated, the fragment manager restores its back stack, so a
        // visible fragment needs the background shown at once rather than faded in.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setBackgroundImmediate(true);
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //  SearchRecentActivity events
    // //////////////////////////////////////////////////////////////////////

    @Override
    protected void onSearchOverlayClicked() {
        // With no fragment shown there is nothing to pop, so a tap on the overlay closes the whole
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            animateCloseActivity();
        } else {
            super.onSearchOverlayClicked();
        }
    }

    @Override
    void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    void executeQuery(String query) {
        setBackground(true);
        animateCloseRecentList();
        // Popping with a null name and the inclusive flag removes every entry, so each new query
        // leaves exactly one entry (the issue list). Back then closes the activity, since
        // onBackPressed closes at a count of 1 or less.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.search_fragment_root_view, SearchIssueFragment.newInstance(query), "issuefragment")
                .commit();
    }

    @Override
    public void animateCloseActivity() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.animateCloseActivity();
        } else {
            // The clip-bounds slide needs View.setClipBounds, which exists from API 18. Older
            // devices only fade the background before the inherited close.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ObjectAnimator objectAnimator = slideFragment(false);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        _fragmentContainer.setVisibility(View.GONE);
                        setBackground(false);
                        // The qualified super call is needed inside the anonymous listener to
                        // reach the parent's close animation. It runs only after the slide ends
                        // and the container is hidden.
                        SearchKioskActivity.super.animateCloseActivity();
                    }
                });
                objectAnimator.setDuration(200);
                objectAnimator.setInterpolator(new AccelerateInterpolator());
                objectAnimator.start();
            } else {
                setBackground(false);
                super.animateCloseActivity();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        _broadcastReceiver.dismissSnackBars();
        // A count of 1 means only the issue list is shown, so back closes. With a page fragment on
        // top (count 2), back pops to the issue list instead.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            animateCloseActivity();
        } else {
            animateCloseRecentList();
            getSupportFragmentManager().popBackStack();
        }
    }

    // //////////////////////////////////////////////////////////////////////
    //  Private methods
    // //////////////////////////////////////////////////////////////////////

    private void setBackgroundImmediate(boolean visible) {
        _background.setAlpha(visible ? 1f : 0f);
    }

    private void setBackground(boolean visible) {
        // An already opaque background is left alone so repeated queries don't restart the fade.
        // Hiding is animated on every call.
        if (visible && _background.getAlpha() == 1f) {
            return;
        }

        ViewPropertyAnimator animator = _background.animate()
                .alpha(visible ? 1f : 0f)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // Fading in accelerates and fading out decelerates, both over the platform's medium
        // animation time.
        if (visible) {
            animator.setInterpolator(new AccelerateInterpolator());
        } else {
            animator.setInterpolator(new DecelerateInterpolator());
        }

        animator.start();
    }

    // //////////////////////////////////////////////////////////////////////
    //  SearchIssueFragment.OnIssueClickedListener implementation
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onIssueClicked(SearchIssueItem searchIssueItem) {
        _broadcastReceiver.dismissSnackBars();
        // Unlike executeQuery, this pushes without clearing, so back returns from the page to the
        // issue list.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.search_fragment_root_view, SearchPageFragment.newInstance(searchIssueItem.getQuery(), searchIssueItem.getId(), searchIssueItem.getZaveId(), searchIssueItem.getReaderId()))
                .commit();
    }

    // //////////////////////////////////////////////////////////////////////
    //  BroadcastReceiver
    // //////////////////////////////////////////////////////////////////////

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {

            @Override
            public void onVolleyError(Context context, Intent intent) {
                // The extra may be absent, which gives null; isLimitError treats null as not a
                // limit error, so the default handling still runs.
                VolleyError error = (VolleyError) intent.getSerializableExtra(RequestManager.INTENT_VOLLEY_ERROR);
                if (!isLimitError(error)) {
                    super.onVolleyError(context, intent);
                }
            }

            @Override
            public View getContainer() {
                // Snackbars from this receiver attach to the activity's root view.
                return _rootView;
            }

            @Override
            public void onUpdate(Context context, Intent intent) {
                // The fragment list is null-checked before iterating. Only fragments implementing
                // UpdateCallback are refreshed; the others are skipped.
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                if (fragmentList != null) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof UpdateCallback) {
                            ((UpdateCallback) fragment).update();
                        }
                    }
                }
            }
        };
    }

    private static boolean isLimitError(VolleyError error) {
        // For example, a response with status 400 returns true and is ignored. A 500, or an error
        // with no response at all, returns false and is reported.
        return error != null && error.networkResponse != null && error.networkResponse.statusCode == HTTP_CODE_LIMIT_REACHED;
    }

    // //////////////////////////////////////////////////////////////////////
    //  Animators
    // //////////////////////////////////////////////////////////////////////

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private ObjectAnimator slideFragment(boolean open) {
        // Start and end are both copies of the container's visible rectangle. Opening collapses
        // the start to zero height at the top edge, and closing collapses the end. For a visible
        // rect of (0,0,1080,1500), closing moves the bottom from 1500 to 0 while the other edges
        // stay fixed.
        Rect rect = new Rect();
        _fragmentContainer.getLocalVisibleRect(rect);
        Rect start = new Rect(rect);
        Rect end = new Rect(rect);

        if (open) {
            start.bottom = start.top;
        } else {
            end.bottom = start.top;
        }

        // RectEvaluator interpolates each edge separately, and the "clipBounds" property is
        // applied through the view's setClipBounds.
        return ObjectAnimator.ofObject(_fragmentContainer, "clipBounds", new RectEvaluator(), start, end);
    }
}
