/*
 * Shows one issue for a store element card. updateStoreElement shows the progress bar and label,
 * then asks the spotlight controller for either the first issue of a category or a specific issue,
 * chosen by the element type. The controller answers through onIssueKioskGot, which fetches the
 * title to choose the cover ratio and fills the inherited issue views. Taps on the cover, name,
 * date or label send a tracking event and open the detail activity for the loaded issue. Tracking
 * events share an analytics label that is fetched lazily and cached per instance. onFinishInflate
 * must have run before updateStoreElement, because it looks up the containers that
 * updateStoreElement uses.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.StoreElementSpotlightControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreElementSpotlightControllerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;

public class StoreElementSpotlightView extends StoreKitHighlightIssueView implements StoreElementSpotlightControllerInterface.StoreElementSpotlightControllerListener {
    protected AnalyticsLabelService _analyticsLabelService = new AnalyticsLabelService();
    private BaseListNoContentItemView _noContentContainer;

    private StoreElementCardInterface _storeElement;
    private String _analyticsLabel;

    private StoreElementSpotlightControllerInterface _spotlightController;
    private OnClickListener _onClickListener;
    private ViewGroup _issueCoverContainer;

    /**
     * @param context The context
     */
    public StoreElementSpotlightView(Context context) {
        super(context);
    }

    /**
     * @param context The context
     * @param attrs   The attributs
     */
    public StoreElementSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context  The context
     * @param attrs    The attributes
     * @param defStyle The default style
     */
    public StoreElementSpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * storeElement must be non-null, since its label is read directly. The label is set only when
     * it is non-empty; an empty label leaves the view's earlier visibility and text in place.
     */
    public void updateStoreElement(StoreElementCardInterface storeElement) {
        _storeElement = storeElement;
        setNoContent(false, ConnectionError.NO_ERROR);

        StoreKitViewUtil.setProgressBar(_issueCoverContainer, true);
        findViewById(R.id.sk_progressBar_text).setVisibility(GONE);

        if (!TextUtils.isEmpty(_storeElement.getLabel())) {
            _issueLabelText.setVisibility(VISIBLE);
            _issueLabelText.setText(_storeElement.getLabel());
        }
        requestIssue();
    }

    @Override
    protected void initializeController() {
        super.initializeController();
        // requestIssue relies on this controller, which is created next to the base controller.
        _spotlightController = new StoreElementSpotlightControllerImpl();
    }

    @Override
    protected HighlightButtonsListener getButtonsListener() {
        return new SpotlightButtonsListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor skips the lookups and listener wiring.
        if (!isInEditMode()) {
            _noContentContainer = findViewById(R.id.no_content_view);

            _issueNameText.setSingleLine(false);
            _issueNameText.setMaxLines(3);

            _issueCoverContainer = findViewById(R.id.sk_issue_covercontainer);

            // All four views share one listener instance, created once by clickForMoreInformation.
            _issueCoverImage.setOnClickListener(clickForMoreInformation());
            _issueNameText.setOnClickListener(clickForMoreInformation());
            _issueDateText.setOnClickListener(clickForMoreInformation());
            _issueLabelText.setOnClickListener(clickForMoreInformation());

            moveLabelAboveTitle();
        }
    }

    /**
     * Move the issue label above the issue title
     */
    private void moveLabelAboveTitle() {
        // This handles two kinds of parent. If the label is a child after index 0, it is moved to
        // index 0. Otherwise, if the label has RelativeLayout params, the BELOW rules are rewired.
        // A label already at index 0, or not a child at all (index -1), with other kinds of params
        // is left unchanged.
        if (_infoContainer.indexOfChild(_issueLabelText) > 0) {
            _infoContainer.removeView(_issueLabelText);
            _infoContainer.addView(_issueLabelText, 0);
        } else {
            if (_issueLabelText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams issueLabelTextLP = (RelativeLayout.LayoutParams) _issueLabelText.getLayoutParams();
                // A BELOW rule with anchor 0 removes the label's constraint, so the label goes to
                // the top and the name and date stack beneath it.
                issueLabelTextLP.addRule(RelativeLayout.BELOW, 0);

                RelativeLayout.LayoutParams issueNameTextLP = (RelativeLayout.LayoutParams) _issueNameText.getLayoutParams();
                issueNameTextLP.addRule(RelativeLayout.BELOW, R.id.sk_issue_label);

                RelativeLayout.LayoutParams issueDateTextLP = (RelativeLayout.LayoutParams) _issueDateText.getLayoutParams();
                issueDateTextLP.addRule(RelativeLayout.BELOW, R.id.sk_issue_titletext);
            }
        }
    }

    /**
     * Manage the display of no content container
     *
     * @param display
     * @param error
     */
    private void setNoContent(boolean display, ConnectionError error) {
        // The model is updated only when showing; hiding keeps the last model.
        if (display) {
            _noContentContainer.updateModel(new NoContentDTO(error));
        }
        _noContentContainer.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void requestIssue() {
        // Any type other than CATEGORY or ISSUE makes no request and shows no content with
        // NO_ERROR.
        if (StoreElementType.CATEGORY.equals(_storeElement.getType())) {
            _spotlightController.getFirstIssueKioskFromCategory(_storeElement.getReference(), this);
        } else if (StoreElementType.ISSUE.equals(_storeElement.getType())) {
            _spotlightController.getIssueKiosk(_storeElement.getReference(), this);
        } else {
            setNoContent(true, ConnectionError.NO_ERROR);
        }
    }

    private OnClickListener clickForMoreInformation() {
        if (_onClickListener == null) {
            _onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event fires on every tap, even before an issue has loaded.
                    // Navigation happens only once _issueKiosk is set.
                    trackOnMoreInformationEvent(_storeElement);

                    if (_issueKiosk != null) {
                        Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                        intent.putExtra("EXTRA_ITEM_ID", _issueKiosk.getId());
                        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);

                        getContext().startActivity(intent);
                        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }
                }
            };
        }
        return _onClickListener;
    }

    @Override
    protected void updateLabelValue() {
        // The label is rewritten from the element only in the multi-title configuration; otherwise
        // this override leaves the label as it is.
        if (getResources().getBoolean(R.bool.afsmt_multi_title))
            _issueLabelText.setText(_storeElement.getLabel());
    }

    @Override
    public void onIssueKioskGot(IssueKiosk issueKiosk, ConnectionError error) {
        // No content is shown only when this answer has no issue and none was shown before. For
        // example, a null first answer shows the error. A null answer after a successful one hides
        // the container and keeps the earlier issue on screen.
        setNoContent(issueKiosk == null && _issueKiosk == null, error);

        if (issueKiosk != null) {
            _controller.getTitle(issueKiosk.getTitleBundleId(), new SKHighlightButtonsControllerInterface.TitleListener() {

                @Override
                public void onTitleGot(Title title, int flags, ConnectionError error) {
                    // The progress bar is hidden only when the title request answers, whether it
                    // succeeds or fails.
                    StoreKitViewUtil.setProgressBar(_issueCoverContainer, false);

                    // On success the cover ratio comes from the title metadata. On failure the
                    // fixed ratio 0.8F is used. The title is kept in the view's _title, which the
                    // tracking events read; the fallback is skipped once a title has been received.
                    if (ConnectionError.isSuccess(error) && title != null) {
                        _title = title;

                        StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(StoreElementSpotlightView.this.getContext(), StoreKitViewUtil.getRatioDimensions(_title.getMetaDatas()));
                        IssueCellViewDTO cellViewDTO = builder.buildIssueDTO(issueKiosk);

                        updateModel(cellViewDTO);
                    } else if (_title == null) {
                        StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(StoreElementSpotlightView.this.getContext(), 0.8F);
                        IssueCellViewDTO cellViewDTO = builder.buildIssueDTO(issueKiosk);

                        updateModel(cellViewDTO);
                    }

                    // This runs whether or not a title was received. An empty name leaves the name
                    // view as the model update left it.
                    String issueName = issueKiosk.getName();
                    if (!TextUtils.isEmpty(issueName)) {
                        _issueNameText.setVisibility(View.VISIBLE);
                        _issueNameText.setText(issueName);
                    }
                }
            });
        }
    }

    public void trackOnMoreInformationEvent(@NonNull final StoreElementCardInterface storeElement) {
        // The event is built inside the label callback, which may run later. The issue and title
        // are read at that moment, not when the tap happened.
        getLabel(new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent event = storeTrackingInterface.createSEContainerEvent()
                        .setIssueRef(_issueKiosk)
                        .setTitleRef(_title)
                        .setElementRef(storeElement)
                        .setReference(label)
                        .setStoreModelRef(storeElement.getStoreModel())
                        .setCurrentViewName(SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_spotlightReference.name())
                        .setType(4);

                storeTrackingInterface.onTrackEvent(event);
            }
        });
    }

    @Override
    public void onTrackEvent(final Title titleRef, final Issue issueRef, final Source source, final Exception exception, final int eventType) {
        getLabel(new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent event = storeTrackingInterface.createKioskElementEvent()
                        .setIssueRef(_issueKiosk)
                        .setTitleRef(_title)
                        .setSourceRef(source)
                        .setElementRef(_storeElement)
                        .setReference(label)
                        .setStoreModelRef(_storeElement.getStoreModel())
                        .setCurrentViewName(SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_spotlightReference.name())
                        .setException(exception)
                        .setType(eventType);

                storeTrackingInterface.onTrackEvent(event);
            }
        });
    }

    public void getLabel(@NonNull final AnalyticsLabelService.ILabelRetriever listener) {
        // Retrieve the analytics label only once per instance
        if (TextUtils.isEmpty(_analyticsLabel) && _issueKiosk != null) {
            _analyticsLabelService.getSpotlightLabel(_storeElement, _issueKiosk, new AnalyticsLabelService.ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    _analyticsLabel = label;
                    listener.onLabelRetrieved(_analyticsLabel);
                }
            });
        } else {
            listener.onLabelRetrieved(_analyticsLabel);
        }
    }

    protected class SpotlightButtonsListener extends StoreKitHighlightIssueView.ButtonsListener {
        @Override
        public void onSubscribe() {
            // This uses the loaded issue's title bundle, so _issueKiosk must be set before
            // subscribe is pressed.
            SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _issueKiosk.getTitleBundleId(), SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_spotlightReference.name());
        }
    }
}
