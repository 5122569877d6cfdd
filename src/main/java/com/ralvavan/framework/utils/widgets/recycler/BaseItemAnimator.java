/*
 * Adds an add animation that subclasses define on top of DefaultItemAnimator's remove, move and
 * change animations. animateAdd puts a holder in its starting look and queues it.
 * runPendingAnimations first lets the superclass run its own queues, then starts each queued add
 * and keeps it in the running list until its end callback removes it. endAnimation and
 * endAnimations cut adds short. isRunning counts both lists, so dispatchAnimationsFinished fires
 * only when no animation of any kind is left.
 */
package com.ralvavan.framework.utils.widgets.recycler;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add animation is given by subclasses: startAdd sets the starting look,
 * animAdd completes the animator, endAdd sets the final look when it ends or is cut short.
 * Removes, moves and changes animate as in DefaultItemAnimator.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {

    /**
     * Holders queued by animateAdd that runPendingAnimations has not started yet; each is already
     * in its starting look.
     */
    private final List<RecyclerView.ViewHolder> _pendingAdds = new ArrayList<RecyclerView.ViewHolder>();
    /**
     * Holders whose add animation has started and whose end callback has not run yet.
     */
    private final List<RecyclerView.ViewHolder> _runningAdds = new ArrayList<RecyclerView.ViewHolder>();

    protected abstract void startAdd(View view);

    protected abstract ViewPropertyAnimatorCompat animAdd(View view, ViewPropertyAnimatorCompat animator);

    protected abstract void endAdd(View view);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Cancels anything still animating this holder before its starting look is set, so an
        // earlier animation cannot overwrite that look.
        endAnimation(holder);
        startAdd(holder.itemView);
        _pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        for (final RecyclerView.ViewHolder holder : _pendingAdds) {
            final ViewPropertyAnimatorCompat animator = ViewCompat.animate(holder.itemView);
            _runningAdds.add(holder);
            dispatchAddStarting(holder);
            animAdd(holder.itemView, animator).setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(View view) {
                    endAdd(view);
                }

                @Override
                public void onAnimationEnd(View view) {
                    // ViewCompat.animate hands back the view's own animator, so the listener is
                    // cleared to keep a later animation of the same view from calling back for
                    // this holder.
                    animator.setListener(null);
                    _runningAdds.remove(holder);
                    dispatchAddFinished(holder);
                    // Whichever animation finishes last reports that all are done; this holder has
                    // already left the running list above.
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                }
            }).start();
        }
        _pendingAdds.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        // A queued add that never started is given its final look and reported finished here; a
        // running add is only cancelled by the line above and is left to its listener.
        if (_pendingAdds.remove(holder)) {
            endAdd(holder.itemView);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // Iterates over a copy because endAnimation removes each holder from the pending list.
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(_pendingAdds)) {
            endAnimation(holder);
        }
        // A copy again, since the listeners that a cancel triggers may change the running list.
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(_runningAdds)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !_pendingAdds.isEmpty() || !_runningAdds.isEmpty() || super.isRunning();
    }
}
