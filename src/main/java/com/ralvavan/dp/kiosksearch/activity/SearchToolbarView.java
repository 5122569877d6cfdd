/*
 * CardView that shows and hides itself with a circular reveal on API 21 and later, and falls back
 * to a fade-in or an immediate hide on older versions. The running expand and collapse animators
 * are kept in fields so each call can cancel the other. collapse still reports an end to its
 * listener when it skips the animation, either because of the API level or because the view is
 * detached.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class SearchToolbarView extends CardView {

    public SearchToolbarView(Context context) {
        super(context);
    }

    public SearchToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Animator _expandAnimator;
    private Animator _collapseAnimator;

    public void expand(Animator.AnimatorListener listener) {
        if (_collapseAnimator != null && _collapseAnimator.isRunning()) {
            // cancel() still sends onAnimationEnd, which sets GONE, so VISIBLE comes after it.
            _collapseAnimator.cancel(); // cancel collapse animator
        }
        setVisibility(VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // reveal animation is only available from API 21
            // The circle is centered at the right edge, half way down, and grows from half the
            // height to the full width; e.g. a 1000 x 120 px view goes from radius 60 to 1000.
            final int animationX = getRight();
            final int animationY = getTop() + getMeasuredHeight() / 2;

            final int startRadius = getMeasuredHeight() / 2;
            final int endRadius = getMeasuredWidth();

            _expandAnimator = ViewAnimationUtils.createCircularReveal(this, animationX, animationY, startRadius, endRadius);
            _expandAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            _expandAnimator.setInterpolator(new DecelerateInterpolator());
            _expandAnimator.addListener(listener);
            _expandAnimator.start();

        } else { // simple fade in as default animation
            animate()
                    .alpha(1f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(listener)
                    .start();
        }
    }

    public void collapse(final Animator.AnimatorListener listener) {
        // A collapse already in progress is left to finish, and this call's listener is not added
        // to it.
        if (_collapseAnimator != null && _collapseAnimator.isRunning()) return;

        if (_expandAnimator != null && _expandAnimator.isRunning()) {
            _expandAnimator.cancel(); // cancel expand animator
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // reveal animation is only available from API 21
            // Mirror of expand: the center sits half a height in from the right edge, and the
            // circle shrinks from the full width to half the height over a fixed 200 ms; e.g. 1000
            // x 120 px ends as a 60 px radius circle.
            final int animationX = getRight() - getMeasuredHeight() / 2;
            final int animationY = getTop() + getMeasuredHeight() / 2;

            final int startRadius = getMeasuredWidth();
            final int endRadius = getMeasuredHeight() / 2;

            // Creating the reveal needs an attached view, so a detached one skips straight to the
            // end state.
            if (ViewCompat.isAttachedToWindow(this)) {
                _collapseAnimator = ViewAnimationUtils.createCircularReveal(this, animationX, animationY, startRadius, endRadius);
                _collapseAnimator.setDuration(200);
                _collapseAnimator.setInterpolator(new AccelerateInterpolator());

                if (listener != null) {
                    _collapseAnimator.addListener(listener);
                }
                _collapseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE once the reveal has shrunk; the caller's listener, added above,
                        // gets its own end.
                        setVisibility(GONE);
                    }
                });
                _collapseAnimator.start();
            } else {
                // not attached, simulate the end of the animation
                setVisibility(GONE);
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        } else { // no reveal animation, simulate the end of the animation
            // Older versions get no collapse animation at all, even though expand fades in there.
            setVisibility(GONE);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }
}
