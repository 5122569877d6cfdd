/*
 * Custom LinearLayout that shows the header of an issue's search page: a cover image, three text
 * lines, download progress and highlight buttons. onFinishInflate finds the child views, wires the
 * cover click and colours the buttons. updateModel sizes the cover, swaps the observed issue and
 * fills in the text and button state. The cover URL is requested later, in onMeasure, once the
 * cover has a measured size, with _needUpdate marking the pending load. An observer on the issue
 * refreshes the buttons, and SearchButtonsListener drives the progress bar and percentage text.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchHeaderItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.detailview.issue.BaseHighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonView;
import com.ralvavan.storekit.view.detailview.issue.SimpleButtonView;
import com.ralvavan.utils.observer.AFIObserver;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Simple view to display issue detail header paner.
 */
public class SearchHeaderView extends LinearLayout
{

    private TextView _line1;
    private TextView _line2;
    private TextView _line3;
    private CacheSimpleDraweeView _issueCoverImage;
    private ProgressBar _downloadIndicator;
    private TextView _issueProgressText;
    private HighlightButtonView _buttonContainer;
    /**
     * Current issue, null until updateModel runs; _issueObserver is registered on it while the
     * view is attached.
     */
    private IssueKiosk _issueKiosk;
    /**
     * Set by updateModel and cleared by onMeasure once the cover URL has been requested for the
     * measured size.
     */
    private boolean _needUpdate = false;


    public SearchHeaderView(Context context)
    {
        super(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // In the layout editor nothing below runs, so child fields stay null there.
        if (!isInEditMode())
        {
            // Init view references
            _issueCoverImage = findViewById(R.id.sk_search_coverdrawee);
            // The app's placeholder is shown scaled FIT_CENTER until the cover image arrives.
            _issueCoverImage.getHierarchy().setPlaceholderImage(
                    new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(),
                            ScalingUtils.ScaleType.FIT_CENTER));

            _issueCoverImage.setControllerListener(new BaseControllerListener<ImageInfo>()
            {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable)
                {
                    super.onFinalImageSet(id, imageInfo, animatable);

                }
            });

            _line1 = findViewById(R.id.sk_search_line1);
            _line2 = findViewById(R.id.sk_search_line2);
            _line3 = findViewById(R.id.sk_search_line3);
            _downloadIndicator = findViewById(R.id.sk_issue_progress);
            _issueProgressText = findViewById(R.id.sk_issue_progress_text);
            _buttonContainer = findViewById(R.id.sk_search_button_container);

            // Cover click -> go to issue detail activity
            _issueCoverImage.setOnClickListener(new OnClickListener()
            {

                // The context must be an AppCompatActivity, or the cast throws. The fade
                // transition is set once the detail activity is started. A null issue makes the
                // click do nothing.
                @Override
                public void onClick(View v)
                {
                    if (_issueKiosk != null)
                    {
                        String itemId = _issueKiosk.getId();
                        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                        detailIntent.putExtra("EXTRA_ITEM_ID", itemId);
                        detailIntent.putExtra("EXTRA_ITEM_CLASS", Issue.class);

                        getContext().startActivity(detailIntent);
                        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });

            // From storeKit button customization
            SimpleButtonView primaryBT = findViewById(R.id.sk_issue_button_prim);
            SimpleButtonView secondaryBT1 = findViewById(R.id.sk_issue_button_sec_1);
            SimpleButtonView secondaryBT2 = findViewById(R.id.sk_issue_button_sec_2);

            // The text size in pixels, truncated to int, is passed along with three colours when
            // choosing each button's text colour.
            int textSize = (int) primaryBT.getTextView().getTextSize();

            int primary = ContextCompat.getColor(getContext(), R.color.app_solid_primary_color);
            int primaryBTextColor = AQColorUtils.getForegroundTextColor(Color.WHITE, Color.BLACK, primary, textSize);
            // Both secondary buttons share this one result.
            int secondaryBTextColor = AQColorUtils.getForegroundTextColor(primary, Color.BLACK, Color.WHITE, textSize);

            primaryBT.getTextView().setTextColor(primaryBTextColor);
            secondaryBT1.getTextView().setTextColor(secondaryBTextColor);
            secondaryBT2.getTextView().setTextColor(secondaryBTextColor);

            SKHighlightButtonsControllerInterface controller = StoreKitApplication.getInstance().getStoreKitControllerFactory()
                    .getHighlightButtonsController();

            // Tints the download progress bar.
            StoreKitViewUtil.setProgressBarColorFilter(getContext(), _downloadIndicator);

            // Init highlight contoller
            _buttonContainer.initialize(this, new SearchButtonsListener(), controller);
        }
    }

    /**
     * The header must hold a non-null issue, because internalUpdateModel registers the observer on
     * it without a check. _needUpdate is set first so the next measure pass loads the cover.
     */
    public void updateModel(SearchHeaderItem header)
    {
        _needUpdate = true;
        setCoverRatio(header.getRatio());
        internalUpdateModel(header, header.getIssueKiosk());
    }


    private void internalUpdateModel(SearchHeaderItem header, IssueKiosk model)
    {
        // Unregisters from the previous issue so that issue no longer refreshes this view's
        // buttons.
        if(_issueKiosk != null)
        {
            _issueKiosk.removeObserver(_issueObserver);
        }

        _issueKiosk = model;

       // Registered right away, not only on attach; onDetachedFromWindow removes it again.
       _issueKiosk.addObserver(_issueObserver);

        // The publication date is passed as epoch milliseconds.
        SearchViewUtils.setLines(_issueKiosk.getName(), _issueKiosk.getTitleName(), _issueKiosk.getPublicationDate().getTime(), _line1, _line2, _line3);

        _buttonContainer.updateUIState(_issueKiosk);

        setupTransitions(_issueKiosk.getId());
    }


    /**
     * The height comes from a dimension resource and the width is height times ratio, capped at
     * the height. With a height of 300 px, a ratio of 0.75 gives 225 px and a ratio of 1.5 gives
     * 300 px. An unset ratio of 0 gives width 0.
     */
    private void setCoverRatio(float ratio)
    {
        ViewGroup.LayoutParams coverParams = _issueCoverImage.getLayoutParams();
        coverParams.height = getResources().getDimensionPixelOffset(R.dimen.search_page_header_height);
        coverParams.width = (int) Math.min(coverParams.height, coverParams.height * ratio);
        _issueCoverImage.setLayoutParams(coverParams);
    }

    public void setupTransitions(String issueId)
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isInEditMode())
        {
            // Waits until the cover has a positive measured size so the URL can match real pixels.
            // The flag is cleared first so later measure passes do not reload the image.
            if (_needUpdate && _issueKiosk != null && _issueCoverImage.getMeasuredHeight() > 0
                    && _issueCoverImage.getMeasuredWidth() > 0)
            {
                _needUpdate = false;

                Point coverSize = new Point(_issueCoverImage.getMeasuredWidth(), _issueCoverImage.getMeasuredHeight());
                // Chooses a cover URL for the measured size from the issue's best source; both its
                // cached and its requested URL go to the image view.
                CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, coverSize);
                _issueCoverImage.setImageUrl(url.getCachedURL(), url.getRequestedURL());
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Registers again on reattach, because detaching removed the observer.
        if (_issueKiosk != null)
        {
            _issueKiosk.addObserver(_issueObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (_issueKiosk != null)
        {
            _issueKiosk.removeObserver(_issueObserver);
        }
    }


    /**
     * Refreshes only the button state whenever the issue notifies; null models are ignored.
     */
    protected AFIObserver<IssueKiosk> _issueObserver = new AFIObserver<IssueKiosk>()
    {
        @Override
        public void updateModel(IssueKiosk model)
        {
            if (model != null)
            {
                _buttonContainer.updateUIState(model);
            }
        }
    };

    /**
     * Mirrors the issue's download state onto the cover tint, the progress bar and the percentage
     * text.
     */
    protected class SearchButtonsListener extends BaseHighlightButtonsListener
    {
        @SuppressWarnings("deprecation")
        @Override
        public void onUpdateDownloadState(SourceKiosk source)
        {
            // While downloading, the cover gets a translucent grey tint drawn over it (SRC_ATOP)
            // and the bar is shown. Otherwise the tint is cleared, the text emptied and the bar
            // hidden.
            if (source != null && source.isDownloading())
            {
                _issueCoverImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_light_transparent), PorterDuff.Mode.SRC_ATOP);
                _downloadIndicator.setVisibility(VISIBLE);
                _downloadIndicator.setEnabled(true);
            }
            else
            {
                _issueCoverImage.setColorFilter(null);
                _issueProgressText.setText("");
                _downloadIndicator.setVisibility(GONE);
            }

            // Bars and text are updated only once some progress is above 0. A global progress of
            // 40 sets the bar to 40 and formats the string resource with 40, then appends " %".
            // With global 0 and first part 15 the check still passes: the main bar stays 0 and the
            // secondary bar shows 15.
            if (source != null && source.isDownloading()
                    && (source.getGlobalDownloadProgress() > 0 || source.getFirstPartDownloadProgress() > 0))
            {
                _downloadIndicator.setProgress(source.getGlobalDownloadProgress());
                // The secondary bar is set only when first-part progress is above -1.
                if (source.getFirstPartDownloadProgress() > -1)
                {
                    _downloadIndicator.setSecondaryProgress(source.getFirstPartDownloadProgress());
                }
                _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_text, source.getGlobalDownloadProgress()) + " %");
            }
        }

        /**
         * Resets both bars to 0, clears the text and hides the bar; the cover's colour filter is
         * left as it is.
         */
        @Override
        public void onCancel()
        {
            _issueProgressText.setText("");
            _downloadIndicator.setProgress(0);
            _downloadIndicator.setSecondaryProgress(0);
            _downloadIndicator.setVisibility(GONE);
        }
    }
}
