/*
 * Base activity for a search screen that pairs a search field with a list of recent queries, drawn
 * over a dimming overlay. onCreate wires the field, the clear-or-speak button, the back button and
 * the overlay, then opens the screen: the top bar expands, and when that animation ends the
 * presenter is asked for the recent list, which arrives through showRecentList and slides in
 * before the keyboard is raised. Typing in, tapping or clearing the field asks the presenter again
 * with the current text. Choosing a recent item, submitting from the keyboard or a speech result
 * goes through executeAndSaveQuery, which stores the query and hands it to the subclass.
 * Subclasses supply setContentView, which runs before any view lookup, and executeQuery.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.kioskkit.service.search.SearchRecentItem;
import com.ralvavan.dp.kiosksearch.controller.recent.SearchRecentActivityView;
import com.ralvavan.dp.kiosksearch.controller.recent.SearchRecentPresenter;
import com.ralvavan.dp.kiosksearch.controller.recent.SearchRecentPresenterImpl;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.recycler.BaseItemAnimator;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.activity.StoreKitGenericActivity;
import com.ralvavan.utils.Internet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SearchRecentActivity extends StoreKitGenericActivity implements SearchRecentActivityView {
    protected RecyclerView _recentRecycler;
    protected AppCompatEditText _editText;
    protected View _searchOverlay;
    protected SearchRecentPresenter _presenter;
    protected RecentQueryAdapter _adapter;
    protected SearchToolbarView _topBar;

    /**
     * Marker placed in the meta state of the touch events that showSoftKeyboard synthesizes; the
     * field's touch listener compares against it to tell those events from a real tap, and skips
     * rebuilding the recent list for them.
     */
    protected final static int MOTION_META_SHOW_KEYBOARD = 85469;
    /**
     * Request code for the speech recognizer launched by promptSpeechInput, matched again in
     * onActivityResult.
     */
    protected static final int CODE_SPEECH_INPUT = 100;

    /**
     * Elevation in dp given to the top bar, the recent list parent and the overlay at the end of
     * onCreate, so they draw above the content beneath.
     */
    public static final int RECENT_OVERLAY_ELEVATION_DP = 6;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass supplies the layout here; every findViewById below depends on it having
        // been set.
        setContentView();

        _topBar = findViewById(R.id.topbar);
        _editText = findViewById(R.id.search_edittext);
        _searchOverlay = findViewById(R.id.search_recent_overlay);

        // The presenter gets this activity as its view, so the lists it builds come back through
        // showRecentList.
        _presenter = new SearchRecentPresenterImpl(this);

        _recentRecycler = findViewById(R.id.search_recent_recycler);
        _recentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts INVISIBLE rather than GONE, so it is still measured; animateRevealRecentList
        // waits for a layout pass and uses the measured height to slide it in.
        _recentRecycler.setVisibility(View.INVISIBLE);
        _adapter = new RecentQueryAdapter();
        _adapter.setOnRecentItemClickListener(new RecentQueryAdapter.OnRecentQueryClickListener() {
            @Override
            public void onClicked(String query) {
                // The query is run and stored first, then mirrored in the field with the cursor
                // placed at its end.
                executeAndSaveQuery(query);

                _editText.setText(query);
                _editText.setSelection(TextUtils.isEmpty(query) ? 0 : query.length());
            }
        });
        _recentRecycler.setAdapter(_adapter);
        // Added rows start one row height above their slot and fully transparent, then slide down
        // and fade in over the platform short animation time; endAdd puts both values back to
        // their resting state.
        _recentRecycler.setItemAnimator(new BaseItemAnimator() {
            @Override
            protected void startAdd(View view) {
                view.setTranslationY(-view.getHeight());
                view.setAlpha(0);
            }

            @Override
            protected ViewPropertyAnimatorCompat animAdd(View target, ViewPropertyAnimatorCompat animator) {
                return animator
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0)
                        .alpha(1);
            }

            @Override
            protected void endAdd(View view) {
                view.setTranslationY(0);
                view.setAlpha(1);
            }
        });

        // Darkest of the app primary color and the platform dark gray; it tints the field
        // underline, the back and clear-or-speak icons, and the item text drawn by the adapter.
        int color = AQColorUtils.getDarkestColor(getResources().getColor(R.color.app_solid_primary_color), getResources().getColor(android.R.color.darker_gray));
        _editText.setSupportBackgroundTintList(ColorStateList.valueOf(color));

        final AppCompatImageView clearOrSpeak = findViewById(R.id.clear_or_speak);
        clearOrSpeak.setImageResource(R.drawable.ic_mic_black_24px);
        clearOrSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the button is a microphone and starts speech input.
                // Otherwise it clears the field; the text watcher only asks the presenter while
                // the field has focus, so the list is rebuilt here explicitly for the now empty
                // text.
                if (_editText.getText().length() == 0) {
                    promptSpeechInput();
                } else {
                    _editText.setText("");
                    _presenter.createRecentList(_editText.getText().toString());
                }
            }
        });
        clearOrSpeak.setColorFilter(color);

        AppCompatImageView back = findViewById(R.id.back);
        back.setColorFilter(color);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        _searchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchOverlayClicked();
            }
        });

        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action with some text is consumed; an empty field or
                // any other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() > 0) {
                        String query = v.getText().toString();

                        executeAndSaveQuery(query);

                        hideSoftKeyboard();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        _editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only while the field holds focus, so setText calls made while it is unfocused do
                // not rebuild the list.
                if (getCurrentFocus() == _editText) {
                    _presenter.createRecentList(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows a close icon while there is text and a microphone when the field is empty,
                // matching the branch in the button's click handler.
                clearOrSpeak.setImageResource(s.length() > 0 ? R.drawable.ic_close_black_24px : R.drawable.ic_mic_black_24px);
            }
        });
        _editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // editText has been touched from the user of has been fired by the software
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (event.getMetaState() != MOTION_META_SHOW_KEYBOARD) { // user manually touch editText
                        _presenter.createRecentList(_editText.getText().toString());
                    }

                    // fix cursor moving
                    String text = _editText.getText().toString();
                    _editText.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
                }
                // Returning false lets the EditText process the touch as usual, so focus and
                // cursor handling still follow a tap.
                return false;
            }
        });

        // A fresh start opens with the recent list; after recreation the flag written in
        // onSaveInstanceState under the same key decides, defaulting to true if it is missing.
        boolean isRecentListVisible = true;
        if (savedInstanceState != null) {
            isRecentListVisible = savedInstanceState.getBoolean("isRecentVisible", true);
        }
        initRecentScreen(isRecentListVisible);

        // add elevation
        ViewCompat.setElevation(_topBar, Pixels.convertDipsToPixels(RECENT_OVERLAY_ELEVATION_DP));
        ViewCompat.setElevation(findViewById(R.id.search_recent_parent), Pixels.convertDipsToPixels(RECENT_OVERLAY_ELEVATION_DP));
        ViewCompat.setElevation(_searchOverlay, Pixels.convertDipsToPixels(RECENT_OVERLAY_ELEVATION_DP));
    }


    /**
     * Called when user click on overlay
     */
    protected void onSearchOverlayClicked() {
        // Tapping the dimmed area only hides the list and the keyboard; the top bar and the
        // activity stay.
        animateCloseRecentList();
    }

    /**
     * Initialize recent list according to {@link #isRecentListVisible}
     *
     * @param isRecentListVisible is recent list is visible
     */
    protected void initRecentScreen(boolean isRecentListVisible) {
        // Visible case: the top bar stays hidden until its first layout and is then revealed; the
        // listener removes itself, so later layouts do not replay the reveal.
        if (isRecentListVisible) {
            animateBackgroundOverlay(true);

            _topBar.setVisibility(View.INVISIBLE);
            _topBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateRevealShow();
                }
            });
        } else {
            // Restored with the list hidden: nothing is revealed, and the window keeps the
            // keyboard hidden on entry.
            animateCloseRecentList();

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Return the recent query list is visible
     *
     * @return true if visible, false otherwise
     */
    protected boolean isRecentListVisible() {
        return _recentRecycler.getVisibility() == View.VISIBLE;
    }

    /**
     * Save the recent query and call the concrete implementation of {@link #executeQuery(String)}
     *
     * @param query the query to save and pass to {@link #executeQuery(String)}
     */
    protected void executeAndSaveQuery(String query) {
        _presenter.saveRecentQuery(query);
        executeQuery(query);
    }

    /**
     * Concrete implementations of {@link SearchRecentActivity} can only handle this method
     *
     * @param query the query to perform
     */
    abstract void executeQuery(String query);

    /**
     * Concrete implementations of {@link SearchRecentActivity} can only handle this method
     * Basically its like {@link android.app.Activity#setContentView(int)}
     * but user can use utility of SearchRecentActivity without to care about it
     */
    abstract void setContentView();


    @Override
    public void showRecentList(List<SearchRecentItem> items) {
        // View callback that receives the built list: the adapter content is replaced with a copy
        // of items and all rows are redrawn. The slide-in that follows is skipped when the list is
        // already visible, so repeated calls while typing only refresh the rows.
        _adapter.setItems(items);
        _adapter.notifyDataSetChanged();
        animateRevealRecentList();
    }

    /**
     * Show keyboard to user
     */
    protected void showSoftKeyboard() {
        _editText.requestFocus();
        // Synthesizes a tap at the horizontal middle of the field's top edge, carrying the marker
        // meta state, so the EditText handles it as a tap while the touch listener recognizes it
        // and does not rebuild the list.
        int dx = _editText.getMeasuredWidth() / 2;
        _editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, dx, 0, MOTION_META_SHOW_KEYBOARD));
        _editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, dx, 0, MOTION_META_SHOW_KEYBOARD));
    }

    /**
     * Hide keyboard to user
     */
    protected void hideSoftKeyboard() {
        // Focus is cleared first, so later text changes no longer reach the presenter through the
        // text watcher.
        _editText.clearFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(_editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Animate the {@link #_topBar} to show in circular reveal
     */
    public void animateRevealShow() {
        // When the reveal ends, the presenter is asked for the list without any query text; the
        // list itself appears once showRecentList is called.
        _topBar.expand(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                _presenter.createRecentList();
            }
        });

        // The overlay fades in alongside the reveal; if its alpha is already above 0, this call
        // does nothing.
        animateBackgroundOverlay(true);
    }

    /**
     * Animate the {@link #_recentRecycler} to show from top to bottom
     */
    public void animateRevealRecentList() {
        // Runs on the next layout, which the data change in showRecentList requests, so the
        // measured height is known by then.
        _recentRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

                v.removeOnLayoutChangeListener(this);
                // Already shown: the slide is skipped, so a refreshed list does not jump again.
                if (isRecentListVisible()) {
                    return;
                }

                // Half the measured height, e.g. 800 px gives 400: the list is placed at y -400
                // and moved down by 400 to end at y 0, and the keyboard is raised when it lands.
                final float translation = _recentRecycler.getMeasuredHeight() / 2;
                _recentRecycler.setVisibility(View.VISIBLE);
                _recentRecycler.setY(-translation);
                _recentRecycler
                        .animate()
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .translationYBy(translation)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                showSoftKeyboard();
                            }
                        })
                        .start();
            }
        });

        animateBackgroundOverlay(true);
    }

    /**
     * Animate {@link #_recentRecycler} to hide and collapse {@link #_topBar} in one piece
     */
    public void animateCloseActivity() {
        // Chained so the top bar collapses only after the list fade ends, and finish runs only
        // after the collapse ends; if the list is already hidden, the chain starts at once.
        animateCloseRecentList(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                _topBar.collapse(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Animate only {@link #_recentRecycler} to hide
     */
    public void animateCloseRecentList() {
        animateCloseRecentList(null);
    }

    /**
     * Animate only {@link #_recentRecycler} to hide
     *
     * @param listener listener of its animation
     */
    public void animateCloseRecentList(final Animator.AnimatorListener listener) {
        // The keyboard is hidden in every case, even when the list is already hidden.
        hideSoftKeyboard();
        if (_recentRecycler.getVisibility() == View.VISIBLE) {
            animateBackgroundOverlay(false);

            _recentRecycler
                    .animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (listener != null) listener.onAnimationStart(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Alpha goes back to 1 once the list is INVISIBLE, because the
                            // slide-in in animateRevealRecentList changes only position and would
                            // otherwise bring back a transparent list.
                            _recentRecycler.setVisibility(View.INVISIBLE);
                            _recentRecycler.setAlpha(1f);
                            if (listener != null) listener.onAnimationEnd(animation);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            if (listener != null) listener.onAnimationRepeat(animation);
                        }
                    })
                    .start();

        } else if (listener != null) {
            // No fade is needed, but the listener still receives an end call with a null animator,
            // so chained steps such as the top bar collapse still run.
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Start overlay animation to show or hide
     */
    protected void animateBackgroundOverlay(final boolean display) {
        // Hiding always animates to alpha 0 and then sets GONE; showing runs only when alpha is
        // exactly 0, so a second show call does not restart the fade.
        if (!display || !isOverlay()) { // set transparent as GONE
            ViewPropertyAnimator animator = _searchOverlay.animate()
                    .alpha(display ? 1f : 0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Set to VISIBLE at the start, so a fade-in from GONE can be seen.
                            _searchOverlay.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!display) {
                                _searchOverlay.setVisibility(View.GONE);
                            }
                        }
                    })
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

            if (display) {
                animator.setInterpolator(new DecelerateInterpolator());
            } else {
                animator.setInterpolator(new AccelerateInterpolator());
            }
            animator.start();
        }
    }

    /**
     * We could say that overlay is visible the very time its alpha != 0
     *
     * @return true if now is visible, false otherwise
     */
    private boolean isOverlay() {
        return _searchOverlay.getAlpha() != 0f;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key to choose between revealing the list and
        // closing it.
        outState.putBoolean("isRecentVisible", _recentRecycler.getVisibility() == View.VISIBLE);
    }


    /**
     * Ask to user to speak and passed it to editText
     */
    private boolean promptSpeechInput() {
        // Shows a toast and returns false when offline or when no activity handles speech
        // recognition; returns true once the recognizer is launched.
        if (!Internet.checkInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.issue_detail_no_internet_toast), Toast.LENGTH_SHORT).show();
            return false;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognition language follows the default locale, passed as a BCP 47 tag.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speak_now));
        try {
            startActivityForResult(intent, CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.notif_failed_txt), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_SPEECH_INPUT: {
                // On success, the first recognized string fills the field and runs as a query,
                // which also saves it; a cancelled or empty result only shows a toast. Other
                // request codes are ignored.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    _editText.setText(result.get(0));
                    executeAndSaveQuery(result.get(0));
                } else {
                    Toast.makeText(this, getString(R.string.notif_failed_txt), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Adapter over a private copy of the recent items; each row shows the query and a relative
     * timestamp, and a tap reports the displayed query text to the listener.
     */
    static class RecentQueryAdapter extends RecyclerView.Adapter<RecentQueryAdapter.SearchQueryHolder> {
        private List<SearchRecentItem> _items;
        private OnRecentQueryClickListener _listener;

        public RecentQueryAdapter() {
            _items = new ArrayList<>();
        }

        @Override
        public SearchQueryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recent_item, parent, false);
            return new SearchQueryHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchQueryHolder holder, int position) {
            // convert timestamp to relative time..
            long date = _items.get(position).getTimestamp();
            final long now = System.currentTimeMillis();
            String dateString;
            // Ages from 0 up to just under one minute show the fixed now string, e.g. 30 s ago.
            // Anything older, or a timestamp in the future, uses the platform relative span at
            // minute resolution, e.g. 5 minutes ago.
            if (now - date >= 0 && now - date < DateUtils.MINUTE_IN_MILLIS) {
                dateString = holder.itemView.getResources().getString(R.string.last_read_now);
            } else {
                dateString = DateUtils.getRelativeTimeSpanString(date, now, DateUtils.MINUTE_IN_MILLIS).toString();
            }
            ((TextView) holder.itemView.findViewById(R.id.recent_timestamp)).setText(dateString);

            // query of item
            final TextView textView = (TextView) holder.itemView.findViewById(R.id.recent_query);
            // Same darkest-color rule as the search field tint, computed again on each bind.
            final int color = AQColorUtils.getDarkestColor(holder.itemView.getContext().getResources().getColor(R.color.app_solid_primary_color), holder.itemView.getContext().getResources().getColor(android.R.color.darker_gray));
            textView.setText(String.valueOf(_items.get(position).getQuery()));
            textView.setTextColor(color);

            // noinspection Convert2Lambda
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Reads the text from the row view rather than from the item, so the listener
                    // gets exactly the displayed query; with no listener set, taps do nothing.
                    if (_listener != null) _listener.onClicked(textView.getText().toString());
                }
            });
        }

        @Override
        public int getItemCount() {
            return _items.size();
        }

        public void setItems(List<SearchRecentItem> items) {
            // Copies the list, so later changes to the caller's list do not alter the rows; the
            // caller must still notify the adapter.
            _items = new ArrayList<>(items);
        }

        public void setOnRecentItemClickListener(OnRecentQueryClickListener listener) {
            _listener = listener;
        }

        static class SearchQueryHolder extends RecyclerView.ViewHolder {
            private OnRecentQueryClickListener _listener;

            public SearchQueryHolder(View itemView) {
                super(itemView);
            }
        }

        interface OnRecentQueryClickListener {
            void onClicked(String query);
        }
    }
}
