/*
 * Shows one highlighted issue: a cover, a blurred copy of the cover as background, the name,
 * subtitle and title label, a download progress bar and a row of action buttons driven by a
 * controller. After inflation the child views are looked up, the button container gets the root
 * container, a ButtonsListener and the controller, and the blur background is prepared.
 * updateModel then binds an IssueCellViewDTO, sizes the cover by its ratio, fills the texts and
 * observes the issue so the buttons refresh on each change. Cover URLs load on the first measure
 * after a new model, once the cover has a real size.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitFullscreenDialog;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.view.StoreModelUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

/**
 * View for highlight issue.
 *
 */
public class StoreKitHighlightIssueView extends RelativeLayout implements StoreKitGenericItemInterface<IssueCellViewDTO>,
        SKHighlightButtonsControllerInterface.TrackListener {


    /**
     * Background drawee. Its blur post-processor is set in initializePreviewBackground, and
     * setCovers gives it a URL requested at 100x100.
     */
    protected PostProcessorCacheDraweeView _backgroundImage;
    protected CacheSimpleDraweeView _issueCoverImage;
    protected TextView _issueNameText;
    protected TextView _issueDateText;
    protected TextView _issueLabelText;
    protected ProgressBar _downloadIndicator;
    protected TextView _issueProgressText;
    protected LinearLayout _infoContainer;
    protected HighlightButtonView _buttonContainer;
    protected ViewGroup _rootContainer;

    /**
     * Set by initializeController before the button container is initialized with it. It is also
     * used for the asynchronous title lookup in updateLabelValue.
     */
    protected SKHighlightButtonsControllerInterface _controller;

    protected Title _title;
    protected IssueKiosk _issueKiosk;

    /**
     * Cover aspect ratio from the DTO, after it is clamped by device type. Zero or less means no
     * ratio, and the cover gets a fixed width instead.
     */
    protected float _ratio = 0;
    /**
     * True while a newly bound model's cover URLs are not yet loaded. onMeasure clears it once the
     * cover has a positive size, so covers are requested once per model.
     */
    protected boolean _needUpdate = true;


    /**
     * Refreshes the buttons whenever the bound issue notifies its observers, for example after the
     * login flow updates its acquired state.
     */
    protected AFIObserver<IssueKiosk> _issueObserver = new AFIObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk model) {

            // A null model leaves the buttons as they were.
            if (model != null) {
                _buttonContainer.updateUIState(model);
            }
        }
    };

    /**
     * Protected so a subclass can supply another controller. It runs in onFinishInflate before the
     * button container receives the controller.
     */
    protected void initializeController() {
        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getHighlightButtonsController();
    }

    public StoreKitHighlightIssueView(Context context) {
        super(context);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from Lollipop on, hence the target API
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor only the inflated views are shown. Controller lookup, child binding
        // and listeners are skipped there.
        if (!isInEditMode()) {

            initializeController();

            _backgroundImage = findViewById(R.id.sk_issue_background);
            _issueCoverImage = findViewById(R.id.sk_issue_coverdrawee);
            // Until setCovers gives it a URL, the cover shows the application's placeholder,
            // fitted inside the view.
            _issueCoverImage.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));

            _issueNameText = findViewById(R.id.sk_issue_titletext);
            _issueDateText = findViewById(R.id.sk_issue_date);
            _issueLabelText = findViewById(R.id.sk_issue_label);
            _downloadIndicator = findViewById(R.id.sk_issue_progress);
            _issueProgressText = findViewById(R.id.sk_issue_progress_text);
            _infoContainer = findViewById(R.id.sk_issue_container);
            _rootContainer = findViewById(R.id.sk_issue_root_container);
            _buttonContainer = findViewById(R.id.sk_issue_button_container_top);

            // Must follow all child lookups and initializeController, because the container
            // receives the root container, this view's listener and the controller.
            _buttonContainer.initialize(_rootContainer, getButtonsListener(), _controller);

            //check max width
            int maxWidth = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_maxwidth);
            // A positive maximum width lets the root wrap its content while the info column takes
            // exactly that width. Zero or less keeps the widths from the layout.
            if (maxWidth > 0 && _infoContainer != null && _rootContainer != null) {
                _rootContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                _infoContainer.getLayoutParams().width = maxWidth;
            }

            //setUI Listeners
            setUIListeners();

            //setup background preview
            initializePreviewBackground();

            // Tinted here, and again once a palette has been generated from the background.
            StoreKitViewUtil.setProgressBarColorFilter(getContext(), _downloadIndicator);
        }
    }

    /**
     * @return {@link HighlightButtonsListener} for the view.
     */
    protected HighlightButtonsListener getButtonsListener() {
        // A subclass can override this to return its own listener. The default is a new inner
        // ButtonsListener bound to this view.
        return new ButtonsListener();
    }

    /**
     * Set UI listeners for views.
     */
    protected void setUIListeners() {

        // Tapping the cover opens a fullscreen image sized for the screen. Nothing happens before
        // a model is bound.
        _issueCoverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(_issueKiosk!=null) {
                    //go to fullscreen cover
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((AppCompatActivity) v.getContext()).getWindowManager().getDefaultDisplay()
                            .getMetrics(displayMetrics);

                    // The display's pixel size, e.g. 1080x1920, is the size used to choose the
                    // best cover source.
                    Point p = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);

                    CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, p);

                    // Both URLs go to the fullscreen dialog as extras. If either one is empty, no
                    // activity is started.
                    if (!url.getCachedURL().isEmpty() && !url.getRequestedURL().isEmpty()) {
                        Intent i = new Intent(v.getContext(), StoreKitFullscreenDialog.class);
                        i.putExtra("IMAGE_CACHED_URL", url.getCachedURL());
                        i.putExtra("IMAGE_REQUESTED_URL", url.getRequestedURL());
                        getContext().startActivity(i);

                    }
                }
            }
        });
    }

    /**
     * Update the view with a {@link IssueCellViewDTO}.
     *
     * @param issueCellViewDTO The DTO.
     */
    @Override
    public void updateModel(IssueCellViewDTO issueCellViewDTO) {

        // Stops observing the previous issue, so a reused view no longer refreshes for an issue it
        // does not show.
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueObserver);
        }

        _issueKiosk = issueCellViewDTO.getIssueKiosk();
        // Makes the next onMeasure load the new issue's covers.
        _needUpdate = true;

        _ratio = issueCellViewDTO.getRatio();

        if (_ratio > 0) {

            // The integer resource is a percentage, so for example 75 becomes a maximum ratio of
            // 0.75.
            float maxRatio = getResources().getInteger(R.integer.sk_highlight_maxratio) / 100f;

            // On phablets and tablets the cover width wraps, and the ratio is capped: 0.9 with a
            // max of 0.75 becomes 0.75. On phones the height wraps, and the ratio is raised to at
            // least the max: 0.5 becomes 0.75.
            if (StoreModelUtils.isPhablet(getContext()) || StoreModelUtils.isTablet(getContext())) {

                _issueCoverImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                _ratio = _ratio > maxRatio ? maxRatio : _ratio;

                //check max width
                int maxWidth = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_maxwidth);
                // Unlike onFinishInflate, a maximum width of zero or less here resets both
                // containers to match the parent. This undoes a width set for an earlier model.
                if (maxWidth > 0) {
                    _rootContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    _infoContainer.getLayoutParams().width = maxWidth;
                } else {
                    _rootContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    _infoContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

            } else {
                _issueCoverImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                _ratio = _ratio < maxRatio ? maxRatio : _ratio;
            }

            // The drawee's aspect ratio is width over height, so the wrapping side is computed
            // from the fixed one.
            _issueCoverImage.setAspectRatio(_ratio);

        } else {
            // Without a ratio, the cover gets a fixed width from resources.
            _issueCoverImage.getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_image_maxwidth);
        }

        // A public hook for subclasses, called with the new issue's id on each bind.
        setupTransitions(_issueKiosk.getId());

        // Added before the first button update. onDetachedFromWindow and onAttachedToWindow later
        // remove and re-add it.
        _issueKiosk.addObserver(_issueObserver);

        updateTextValues(issueCellViewDTO);

        _buttonContainer.updateUIState(_issueKiosk);
    }

    /**
     * Setup the transition of the different views.
     *
     * @param issueID The issue ID.
     */
    public void setupTransitions(String issueID) {
    }

    /**
     * Update texts views.
     *
     * @param issueCellViewDTO The DTO.
     */
    protected void updateTextValues(IssueCellViewDTO issueCellViewDTO) {

        // With no issue bound, the texts keep their previous values.
        if (_issueKiosk != null) {
            _issueNameText.setText(_issueKiosk.getName());

            // The date line is hidden when the subtitle type is name, but its text is still set
            // from the DTO.
            _issueDateText.setVisibility((DescriptionType.name.equals(issueCellViewDTO.getSubtitleType())) ? View.GONE : View.VISIBLE);
            _issueDateText.setText(issueCellViewDTO.getSubtitle());

            updateLabelValue();
        }
    }

    /**
     * Update the "title" textView.
     */
    protected void updateLabelValue() {

        //Get title value
        if (getResources().getBoolean(R.bool.afsmt_multi_title)) {
            _issueLabelText.setVisibility(View.VISIBLE);

            // The lookup answers through a callback, which also stores the title in _title. With
            // no title or no name, the label becomes INVISIBLE, so it still takes its space.
            _controller.getTitle(_issueKiosk.getTitleBundleId(), new SKHighlightButtonsControllerInterface.TitleListener() {
                @Override
                public void onTitleGot(Title title, int flags, ConnectionError connectionError) {
                    _title = title;
                    if (title != null && title.getName() != null) {
                        _issueLabelText.setText(title.getName());
                    } else {
                        _issueLabelText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // When multi-title is off, the label is hidden but still laid out.
            _issueLabelText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cover URLs depend on the cover's measured size. They are requested only on the first
        // measure pass with a positive width and height after each new model, not on every pass.
        if (!isInEditMode() && _needUpdate && _issueKiosk != null && _issueCoverImage.getMeasuredHeight() > 0 && _issueCoverImage.getMeasuredWidth() > 0) {

            _needUpdate = false;
            setCovers(_issueCoverImage.getMeasuredWidth(), _issueCoverImage.getMeasuredHeight());
        }
    }

    /**
     * Set covers url to the different draweeview.
     *
     * @param x the maxWith of the drawee.
     * @param y the maxHeight of the drawee.
     */
    private void setCovers(int x, int y) {
        // The cover source is picked for the measured size, e.g. a 300x400 drawee asks for a cover
        // fitting 300x400.
        Point p = new Point(x, y);
        CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, p);
        _issueCoverImage.setImageUrl(url.getCachedURL(), url.getRequestedURL());

        // The background is shown blurred, so a small 100x100 request is used for it.
        CoverURL backgroundURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, new Point(100, 100), false);
        _backgroundImage.setImageUrl(backgroundURL.getCachedURL(), backgroundURL.getRequestedURL());
    }

    /**
     * Initialize the background.
     */
    protected void initializePreviewBackground() {

        // The action is registered under this key. process writes a blurred copy of each decoded
        // bitmap into a new bitmap of the same size, leaving the source untouched.
        _backgroundImage.init("_issueDetailViewBlurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {

            @Override
            public CloseableReference<Bitmap> process(Bitmap src, PlatformBitmapFactory bitmapFactory) {
                CloseableReference<Bitmap> bitmapRef = null;

                try {
                    bitmapRef = bitmapFactory.createBitmap(src.getWidth(), src.getHeight());
                    BitmapUtils.fastblur(getContext(), src, bitmapRef.get(), 20);

                    // A clone is returned because the finally block closes the local reference. On
                    // any exception the reference is still closed and null is returned.
                    return CloseableReference.cloneOrNull(bitmapRef);
                } catch (Exception e) {
                    Log.d("HightlightIssue", "Exception while blurring bitmap");
                    e.printStackTrace();
                } finally {
                    CloseableReference.closeSafely(bitmapRef);
                }
                return null;
            }

            @Override
            public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                return null;
            }

            @Override
            public void postProcess(Bitmap bitmap, Bitmap processedBitmap) {
                // With palette support enabled, colors are generated asynchronously from the
                // bitmap. They are pushed to the hosting context only if it implements the palette
                // interface.
                if (bitmap != null) {
                    if (getResources().getBoolean(R.bool.app_is_palette_enable)) {
                        try {
                            //generate palette color
                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    if (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface) {
                                        StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
                                        // Each color has fallbacks: dark muted, else dark vibrant,
                                        // else the app's primary color, and likewise for light.
                                        // Listeners are notified after both colors are set, and
                                        // the progress bar is tinted again to match.
                                        int darkColor = palette.getDarkMutedColor(palette.getDarkVibrantColor(getResources().getColor(R.color.app_solid_primary_color)));
                                        paletteManagerInterface.getStoreKitPalette().setDarkColor(darkColor);
                                        int lightColor = palette.getLightMutedColor(palette.getLightVibrantColor(getResources().getColor(R.color.app_solid_primary_color)));
                                        paletteManagerInterface.getStoreKitPalette().setLightColor(lightColor);
                                        paletteManagerInterface.getStoreKitPalette().notifyPaletteListener(palette);

                                        StoreKitViewUtil.setProgressBarColorFilter(getContext(), _downloadIndicator);
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        _backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Updates the cover overlay and download progress for button events, and passes the tracking
     * events on to the view. Events not overridden here fall through to the empty base methods.
     */
    public class ButtonsListener extends BaseHighlightButtonsListener {

        protected ButtonsListener() {
        }

        /**
         * A null source, or one that is not downloading, clears the cover overlay, the percentage
         * and the bar. A downloading source darkens the cover with a translucent overlay and shows
         * the bar.
         */
        @Override
        public void onUpdateDownloadState(SourceKiosk source) {

            if (source == null || !source.isDownloading()) {
                _issueCoverImage.setColorFilter(null);
                _issueProgressText.setText("");
                _downloadIndicator.setVisibility(View.GONE);
            } else {
                _issueCoverImage.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DST_ATOP);
                _downloadIndicator.setVisibility(View.VISIBLE);
                _downloadIndicator.setEnabled(true);
            }

            if (source != null) {
                if (source.isDownloading()) {
                    // Values change only once some progress is reported. Global progress drives
                    // the main bar and text, e.g. 40 sets the bar to 40 and appends " %". A
                    // negative first-part value leaves the secondary bar unchanged.
                    if (source.getGlobalDownloadProgress() > 0 || source.getFirstPartDownloadProgress() > 0) {
                        _downloadIndicator.setProgress(source.getGlobalDownloadProgress());

                        if (source.getFirstPartDownloadProgress() > -1) {
                            _downloadIndicator.setSecondaryProgress(source.getFirstPartDownloadProgress());
                        }


                        _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_text, source.getGlobalDownloadProgress()) + " %");
                    }
                }
            }
        }

        /**
         * Resets both progress values to zero so a later download starts from an empty bar. Unlike
         * onUpdateDownloadState, it leaves the cover overlay as it is.
         */
        @Override
        public void onCancel() {
            //Hide progress
            _downloadIndicator.setVisibility(View.GONE);
            _issueProgressText.setText("");
            _downloadIndicator.setProgress(0);
            _downloadIndicator.setSecondaryProgress(0);

        }

        /**
         * Opens the subscription view for the bound issue's title bundle, tagged as coming from
         * the detail view. A bound issue is required.
         */
        @Override
        public void onSubscribe() {
            //display subscription view
            SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _issueKiosk.getTitleBundleId(), SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.detailview.name());
        }

        /**
         * The login popup: the account's login and password, linked through the account service.
         * Once linked, the issue is asked again, so the buttons follow the user's rights.
         */
        @Override
        public void onLogin() {
            // The login field uses the email-address input type and the password field masks its
            // characters. Both are stacked vertically as the dialog's content.
            final EditText login = new EditText(getContext());
            login.setHint(R.string.login_popup_login_hint);
            login.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            final EditText password = new EditText(getContext());
            password.setHint(R.string.login_popup_password_hint);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            LinearLayout fields = new LinearLayout(getContext());
            fields.setOrientation(LinearLayout.VERTICAL);
            fields.addView(login);
            fields.addView(password);

            new AlertDialog.Builder(getContext()).setTitle(R.string.login_popup_validate_text).setView(fields)
                    .setPositiveButton(R.string.login_popup_validate_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StoreKitApplication.getInstance().getKioskKitServiceFactory().getAccountService().linkDeviceWithUser(login.getText().toString(), password.getText().toString(), new OnAccountLinkedListener() {
                                @Override
                                public void onAccountLinked(ConnectionError error) {
                                    // On a failed link a long toast is shown and the issue is not
                                    // fetched again.
                                    if (!ConnectionError.isSuccess(error)) {
                                        Toast.makeText(getContext(), R.string.login_popup_failed_text, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Only the fetched acquired flag is copied into the bound
                                    // issue. Its observers are then notified even if the fetch
                                    // returned nothing, so the buttons refresh either way.
                                    StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager().retrieveIssueKiosk(_issueKiosk.getId(), 2, new Callback<IssueKiosk>() {
                                        @Override
                                        public void callback(IssueKiosk issue, int flags, ConnectionError error) {
                                            if (issue != null) {
                                                _issueKiosk.setAcquired(issue.isAcquired());
                                            }
                                            _issueKiosk.notifyObservers();
                                        }
                                    });
                                }
                            });
                        }
                    }).show();
        }

        @Override
        public void onTrackEvent(Title titleRef, Issue issueRef, Source source, Exception e, int eventType) {
            // Delegates to the outer view, so a subclass that overrides onTrackEvent there also
            // receives the button events.
            StoreKitHighlightIssueView.this.onTrackEvent(titleRef, issueRef, source, e, eventType);
        }
    }


    /**
     * Also serves as the controller's TrackListener callback. Every event is marked as coming from
     * the detail view before it is handed to the tracking controller from the application factory.
     */
    @Override
    public void onTrackEvent(Title titleRef, Issue issueRef, Source source, Exception e, int eventType) {
        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
        ISKTracking.StoreEvent events = storeTrackingInterface.createKioskElementEvent()
                .setIssueRef(issueRef)
                .setTitleRef(titleRef)
                .setSourceRef(source)
                .setException(e)
                .setCurrentViewName(SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.detailview.name())
                .setType(eventType);
        storeTrackingInterface.onTrackEvent(events);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // While the view is off screen, the issue no longer updates its buttons.
        // onAttachedToWindow subscribes again.
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueObserver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-subscribes a reattached view to the model it still holds. updateModel handles
        // switching to a new model.
        if (_issueKiosk != null) {
            _issueKiosk.addObserver(_issueObserver);
        }
    }

}
