/*
 * Shows the action buttons for one issue on a detail screen: a primary button and two secondary
 * buttons. It picks each button's role from whether the issue is acquired, downloaded and has a
 * preview. updateUIState works out the roles and stores each one as the button's tag. It then sets
 * click handlers that pass reading, downloading, buying, cancelling and deleting to the controller
 * given in initialize, and reports each click to the HighlightButtonsListener. disableControl
 * greys the buttons while an operation runs, and the controller's download and purchase callbacks
 * re-enable them. initialize must run before updateUIState, which uses the controller, listener
 * and scene root it stores.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.storekit.view.restore.RestoreDialog;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * View containing the issue detail action buttons.
 * <p/>
 * These buttons have three states:
 * Read / Download / Buy
 * ------------------------------------
 * | Cancel / Preview / Delete/Subscription
 *
 */
public class HighlightButtonView extends LinearLayout implements KioskDialogListener,
        SKHighlightButtonsControllerInterface.DownloadListener, SKHighlightButtonsControllerInterface.PurchaseListener {

    /**
     * Set and cleared only by the transition listener. While true, updateUIState starts no new
     * delayed transition, and on API 23+ it ends the running one first.
     */
    protected boolean _animating = false;

    /**
     * Root passed to TransitionManager. It is set by setupTransitions, so animations need
     * initialize to have run.
     */
    protected ViewGroup _sceneRootView;
    protected Transition.TransitionListener _transitionListener;
    /**
     * Dropped on detach and rebuilt on attach; below API 19 it stays null and layout changes apply
     * without animation.
     */
    protected Transition _transition;

    /**
     * Found once in init. Each button's tag holds the ButtonEnum role it was last given, and
     * enableControl, enableButton and checkSubscriptionButton read that tag back.
     */
    protected SimpleButtonView _btnPrimary;
    protected SimpleButtonView _topLeftButton;
    protected SimpleButtonView _topRightButton;

    /**
     * Roles in this list are skipped by updateUIState. Only SUBSCRIPTION is checked in this class:
     * when present, the subscription lookup is not made and the right button keeps its previous
     * state. Because this is a List, duplicates are kept and remove drops one occurrence.
     */
    protected List<ButtonEnum> _disabledButtonList = new ArrayList<>();

    /**
     * Whether each button is restricted for this view's issue; set by setRestrictedAccessControls.
     */
    protected Map<ButtonEnum, Boolean> _restrictedButtons = new EnumMap<>(ButtonEnum.class);

    protected HighlightButtonsListener _buttonsListener;
    /**
     * Used by updateUIState and every click handler without a null check, so initialize must come
     * first.
     */
    protected SKHighlightButtonsControllerInterface _controller;

    /**
     * Last bound issue given to updateUIState. It is null until then, and onVisibilityChanged
     * redraws the buttons from it.
     */
    protected IssueKiosk _issueKiosk;
    /**
     * Best CONTENT and PREVIEW sources, picked again by IssueKioskUtils on each updateUIState.
     * Either can be null, and the handlers check for that before using them.
     */
    protected SourceKiosk _sourceKioskContent;
    protected SourceKiosk _sourceKioskPreview;

    /**
     * When true and the acquired content is neither readable nor downloading, updateUIState starts
     * the download without a click.
     */
    protected boolean _isDeeplinkDownloadInProgress = false;

    /**
     * Roles a button can take; NONE hides the button. The role is stored as the view tag so that
     * findViewWithTag can find the button that holds it.
     */
    protected enum ButtonEnum {
        NONE,
        READ,
        DOWNLOAD,
        BUY,
        LOGIN,
        GET_PREVIEW,
        READ_PREVIEW,
        DELETE_PREVIEW,
        SUBSCRIPTION,
        DELETE,
        CANCEL,
        ;
    }

    /**
     * Restricted in this view only: each HighlightButtonView keeps its own restriction state.
     */
    protected boolean isRestricted(ButtonEnum buttonEnum) {
        // A missing key gives null, which counts as not restricted. LOGIN, GET_PREVIEW and NONE
        // are never put in the map, so they are never restricted.
        return Boolean.TRUE.equals(_restrictedButtons.get(buttonEnum));
    }

    protected void setRestricted(ButtonEnum buttonEnum, boolean restricted) {
        _restrictedButtons.put(buttonEnum, restricted);
    }

    /**
     * Every constructor runs init. This one passes null attrs, so no color filter is applied to
     * the buttons.
     */
    public HighlightButtonView(Context context) {
        super(context);
        init(null);
    }

    public HighlightButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HighlightButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Only callable on API 21+, where LinearLayout has the four-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HighlightButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflates into this view, so the three buttons become its children and the lookups below
        // find them.
        inflate(getContext(), R.layout.sk_highlight_buttons, this);
        setOrientation(LinearLayout.VERTICAL);
        _btnPrimary = findViewById(R.id.sk_issue_button_prim);
        _topLeftButton = findViewById(R.id.sk_issue_button_sec_1);
        _topRightButton = findViewById(R.id.sk_issue_button_sec_2);

        // In the layout editor, stop right after the lookups: the default visibility, styled
        // colors and theme color (which calls StoreKitApplication) are skipped.
        if (isInEditMode()) {
            return;
        }

        // State before any issue is bound: only the primary button shows.
        _btnPrimary.setVisibility(VISIBLE);
        _topLeftButton.setVisibility(GONE);
        _topRightButton.setVisibility(GONE);

        // Set color from the layout attributes
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.HighlightButton, 0, 0);
            try {
                // Color.RED is the fallback when the layout gives no colorFilter, and the same
                // color goes on all three buttons. recycle in finally releases the TypedArray even
                // if a setter throws.
                int colorFilter = a.getColor(R.styleable.HighlightButton_colorFilter, Color.RED);
                _btnPrimary.setColorFilter(colorFilter);
                _topLeftButton.setColorFilter(colorFilter);
                _topRightButton.setColorFilter(colorFilter);
            } finally {
                a.recycle();
            }
        }

        if (!isInEditMode()) {
            setButtonTextColor();
        }
    }

    /**
     * Stores the collaborators and builds the transition for the given root; call this before
     * updateUIState.
     */
    public void initialize(@NonNull ViewGroup sceneRootView, @NonNull HighlightButtonsListener buttonsListener, @NonNull SKHighlightButtonsControllerInterface controller) {
        _controller = controller;
        _buttonsListener = buttonsListener;
        setupTransitions(sceneRootView);
    }

    /**
     * Update the button status.
     *
     * @param issueKiosk The issue to display
     */
    public void updateUIState(IssueKiosk issueKiosk) {
        // A null or unbound issue is ignored and the buttons stay as they were. This includes the
        // null _issueKiosk that onVisibilityChanged passes before any bind.
        if (issueKiosk == null || !issueKiosk.isBinded()) {
            return;
        }

        _issueKiosk = issueKiosk;

        // Restriction applies only to a restricted issue the user has not acquired. For example, a
        // restricted issue that is acquired gives false, so all buttons stay usable.
        setRestrictedAccessControls(_issueKiosk.isRestrictedAccess() && !_issueKiosk.isAcquired());

        // If issue is accessible only by logged user and is not logged, display the Login button only.
        if (!_controller.isAccountLinked()
                && CollectionsUtils.optBooleanFromMap(_issueKiosk.getMetaDatas(), "requireAuthentication", false)) {
            // Returns before sources, enableControl and the secondary buttons are touched, so the
            // secondary buttons keep their previous role and state.
            setPrimaryButton(ButtonEnum.LOGIN);
            return;
        }

        // Get links
        _sourceKioskContent = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        _sourceKioskPreview = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);

        // Restore control clickability
        enableControl();

        // Determine button states
        ButtonEnum leftButtonState = ButtonEnum.NONE;
        // Both roles start as NONE. Any branch below that leaves a role at NONE hides that button.
        ButtonEnum primaryButtonState = ButtonEnum.NONE;

        // Read / Download / Buy
        if (_issueKiosk.isAcquired()) {
            // Called before the null check, so the listener receives the content source even when
            // it is null.
            _buttonsListener.onUpdateDownloadState(_sourceKioskContent);
            // With no content source, a snackbar is shown and both roles stay NONE, which hides
            // the primary and left buttons.
            if (_sourceKioskContent == null) {
                SKSnackbar.makeOkSnackBar(this, getResources().getString(R.string.afsmt_empty_content), null).show();
            } else if (_sourceKioskContent.isDownloading()) {
                // While downloading, a source that is already readable shows READ beside CANCEL.
                // Otherwise the DOWNLOAD label stays, and clicking it restarts the download
                // through internalDownloadContent.
                if (_sourceKioskContent.isReadable()) {
                    primaryButtonState = ButtonEnum.READ;
                } else {
                    primaryButtonState = ButtonEnum.DOWNLOAD;
                }
                leftButtonState = ButtonEnum.CANCEL;
            } else if (_sourceKioskContent.isReadable()) {
                // Issue is downloaded
                primaryButtonState = ButtonEnum.READ;
                // DELETE appears on the left only once the content is readable and no download is
                // running.
                leftButtonState = ButtonEnum.DELETE;
            } else {
                // Issue not downloaded
                if (_isDeeplinkDownloadInProgress) {
                    // A deeplink download is pending > download automatically
                    internalDownloadContent();
                }
                // Example: acquired, content source present, not downloading and not readable
                // gives primary DOWNLOAD and left NONE.
                primaryButtonState = ButtonEnum.DOWNLOAD;
            }

        } else {
            // If issue is not acquired
            primaryButtonState = ButtonEnum.BUY;
            // With no preview source the left button hides. Otherwise the preview's readability
            // picks the role; for example, a preview not yet downloaded gives BUY plus
            // GET_PREVIEW.
            if (_sourceKioskPreview != null) {
                _buttonsListener.onUpdateDownloadState(_sourceKioskPreview);
                if (_sourceKioskPreview.isReadable()) {
                    leftButtonState = ButtonEnum.READ_PREVIEW;
                } else {
                    leftButtonState = ButtonEnum.GET_PREVIEW;
                }
            }
        }

        // A running transition is ended first: ending later, it would hide a button shown again here.
        if (_animating && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TransitionManager.endTransitions(_sceneRootView);
        }

        // Change button with animation
        if (!_animating && shouldAnimate(_topLeftButton, leftButtonState)) {
            // The delayed transition animates the layout changes that setLeftButton makes just
            // below. It starts only when the left button's visibility would change. Below API 19
            // the changes apply at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(_sceneRootView, _transition);
            }
        }

        // The left button is set before the primary one, and both read the restriction map set
        // above.
        setLeftButton(leftButtonState);
        setPrimaryButton(primaryButtonState);

        // A buy link (INTENT_BUY_ISSUE_KEY) starts, once, the purchase that the Buy button starts.
        Intent intent = ((Activity) getContext()).getIntent();
        // The context must be an Activity. Removing the extra before buying means the purchase
        // starts only once, even though updateUIState runs again, for example on each visibility
        // change. The BUY button must also be enabled, that is, not restricted.
        if (primaryButtonState == ButtonEnum.BUY && _btnPrimary.isEnabled() && intent.getBooleanExtra(DeepLinkHandlerInterface.INTENT_BUY_ISSUE_KEY, false)) {
            intent.removeExtra(DeepLinkHandlerInterface.INTENT_BUY_ISSUE_KEY);
            internalBuy();
        }

        // Info If subscribers
        if (!_disabledButtonList.contains(ButtonEnum.SUBSCRIPTION)) {
            // The answer comes through a callback, so the right button is updated when the
            // controller replies. hasSubscription decides whether the SUBSCRIPTION role shows, and
            // isSubscribed sets its checked state and label.
            _controller.isSubscribed(_issueKiosk.getTitleBundleId(), new SKHighlightButtonsControllerInterface.SubscriptionListener() {
                @Override
                public void onSubscriptionStatusGot(boolean hasSubscription, boolean isSubscribed) {

                    // hasSubscription false hides the right button.
                    ButtonEnum rightButtonState = hasSubscription ? ButtonEnum.SUBSCRIPTION : ButtonEnum.NONE;

                    // Change button with animation
                    if (!_animating && shouldAnimate(_topRightButton, rightButtonState)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            TransitionManager.beginDelayedTransition(_sceneRootView, _transition);
                        }
                    }

                    setRightButton(rightButtonState);
                    // Must follow setRightButton, which sets the SUBSCRIPTION tag and default
                    // label that this lookup and relabel depend on.
                    checkSubscriptionButton(isSubscribed);

                }
            });
        }
    }

    protected void addDisabledButton(ButtonEnum buttonEnum) {
        _disabledButtonList.add(buttonEnum);
    }

    protected void removeDisabledButton(ButtonEnum buttonEnum) {
        _disabledButtonList.remove(buttonEnum);
    }

    protected void checkSubscriptionButton(boolean isChecked) {
        // Searches this view and its children for the SUBSCRIPTION tag. If no button holds that
        // role, nothing changes.
        SimpleButtonView btn = findViewWithTag(ButtonEnum.SUBSCRIPTION);
        if (btn != null) {
            btn.checkButton(isChecked);
            if (isChecked) {
                btn.getTextView().setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
            } else {
                btn.getTextView().setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
            }
        }
    }

    protected void setSecondaryButton(SimpleButtonView button, final ButtonEnum buttonEnum) {
        // Visibility, tag and enabled state are set together so enableControl and findViewWithTag
        // see the new role. Restricted roles are also made unclickable.
        button.setVisibility(buttonEnum == ButtonEnum.NONE ? GONE : VISIBLE);
        button.setTag(buttonEnum);
        button.setEnabled(!isRestricted(buttonEnum));
        button.setClickable(!isRestricted(buttonEnum));
        // For roles without a case in the switch, such as NONE, no new click listener is set.
        setSecondaryButtonListener(button, buttonEnum);
    }

    protected void setLeftButton(final ButtonEnum buttonEnum) {
        setSecondaryButton(_topLeftButton, buttonEnum);
    }

    protected void setRightButton(final ButtonEnum buttonEnum) {
        setSecondaryButton(_topRightButton, buttonEnum);
    }

    protected boolean shouldAnimate(SimpleButtonView button, final ButtonEnum buttonEnum) {
        // True when the button's visibility would flip, for example a visible button given NONE or
        // a hidden one given any other role. Changing between two visible roles is not animated.
        return button.getVisibility() != (buttonEnum == ButtonEnum.NONE ? GONE : VISIBLE);
    }

    @SuppressWarnings("ConstantConditions")
    protected void setPrimaryButton(final ButtonEnum btnEnum) {
        final Resources res = getResources();
        // The tag is set even for a restricted role, so enableButton and enableControl can still
        // match it.
        _btnPrimary.setTag(btnEnum);
        _btnPrimary.setEnabled(!isRestricted(btnEnum));
        _btnPrimary.setClickable(!isRestricted(btnEnum));
        _btnPrimary.setVisibility(btnEnum == ButtonEnum.NONE ? GONE : VISIBLE);

        if (isRestricted(btnEnum)) {
            // A restricted role gets only this label. No new click listener is set, and the button
            // was made disabled and unclickable above.
            _btnPrimary.getTextView().setText(getResources().getString(R.string.issue_detail_restricted));
        } else {
            switch (btnEnum) {
                case READ:
                    _btnPrimary.getTextView().setText(res.getString(R.string.issue_detail_read_text));
                    break;
                case DOWNLOAD:
                    _btnPrimary.getTextView().setText(res.getString(R.string.issue_detail_download_text));
                    break;
                case BUY:
                    // If Price is null, the product is free
                    if (_issueKiosk.getPrice() != null) {
                        _btnPrimary.getTextView().setText(String.format(res.getString(R.string.issue_detail_buy_text), _issueKiosk.getPrice()));
                    } else {
                        _btnPrimary.getTextView().setText(res.getString(R.string.issue_detail_free_text));
                    }
                    break;
                case LOGIN:
                    _btnPrimary.getTextView().setText(res.getString(R.string.login_popup_validate_text));
                    break;
                default:
                    break;
            }

            // Set the listener
            _btnPrimary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (btnEnum) {
                        case READ:
                            internalReadContent();
                            break;
                        case DOWNLOAD:
                            internalDownloadContent();
                            break;
                        case BUY:
                            internalBuy();
                            break;
                        case LOGIN:
                            _buttonsListener.onLogin();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    protected void internalReadContent() {
        // Buttons stay disabled until a controller callback to this view calls enableControl. The
        // listener is told after the controller call is made.
        disableControl();
        // Requires an AppCompatActivity context.
        _controller.read(_issueKiosk, (AppCompatActivity) getContext(), _sourceKioskContent, null, this, _buttonsListener);
        _buttonsListener.onRead(_sourceKioskContent, _sourceKioskPreview);
    }

    private void internalDownloadContent() {
        // With no network, nothing is disabled or started, but onDownload is still reported.
        if (StoreKitViewUtil.checkNetworkAvailability(this)) {
            disableControl();
            if (_sourceKioskContent != null) {
                // delete is called on the issue before each download, including the restart from
                // the DOWNLOAD role while a download is running.
                _controller.delete(_issueKiosk);
                _controller.download(_issueKiosk, _sourceKioskContent, this, _buttonsListener);
            }
        }
        _buttonsListener.onDownload(_sourceKioskContent);
    }

    private void internalBuy() {
        // A null content source shows a snackbar instead of buying, and an issue already acquired
        // does nothing. In every case onBuy is reported at the end.
        if (_sourceKioskContent != null) {
            // If issue is not acquired
            if (!_issueKiosk.isAcquired()) {
                // If issue is accessible only by logged user and is not logged, display the login popup.
                if (!_controller.isAccountLinked()
                        && CollectionsUtils.optBooleanFromMap(_issueKiosk.getMetaDatas(), "requireAuthentication", false)) {
                    // Repeats the login check from updateUIState, so a purchase started by a user
                    // without a linked account asks for login instead.
                    _buttonsListener.onLogin();
                } else if (StoreKitViewUtil.checkNetworkAvailability(this)) {
                    disableControl();
                    _controller.buy((AppCompatActivity) getContext(), _issueKiosk, _sourceKioskContent, this, _buttonsListener);
                    // A preview still downloading is cancelled once the purchase starts, and the
                    // listener is told as it would be for a user cancel.
                    if (_sourceKioskPreview != null && _sourceKioskPreview.isDownloading()) {
                        _controller.cancelDownload(_issueKiosk, _sourceKioskPreview, _buttonsListener);
                        _buttonsListener.onCancel();
                    }
                }
            }
        } else {
            SKSnackbar.makeOkSnackBar(this, getResources().getString(R.string.afsmt_empty_content), null).show();
        }
        _buttonsListener.onBuy(_sourceKioskContent, _sourceKioskPreview);
    }

    protected void setSecondaryButtonListener(SimpleButtonView btn, final ButtonEnum btnEnum) {
        final Resources res = getResources();
        // A restricted role gets only the label. The button keeps whatever listener it had, and
        // setSecondaryButton has already made it unclickable.
        if (isRestricted(btnEnum)) {
            btn.getTextView().setText(getResources().getString(R.string.issue_detail_restricted));
        } else {
            switch (btnEnum) {
                case GET_PREVIEW:
                    btn.getTextView().setText(res.getString(R.string.issue_detail_preview_download_text));
                    btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Download only if the preview is not already downloaded
                            if (StoreKitViewUtil.checkNetworkAvailability(HighlightButtonView.this)
                                    && _sourceKioskPreview != null
                                    && !_sourceKioskPreview.isReadable()) {
                                // Started only with network, a preview source and a preview that
                                // is not yet readable. The buttons then stay disabled until a
                                // download callback.
                                disableControl();
                                _controller.download(_issueKiosk, _sourceKioskPreview, HighlightButtonView.this, _buttonsListener);
                                // Prevent multiple clicks
                                enableButton(ButtonEnum.READ_PREVIEW, false);
                            }
                            // Reported on every click, even when one of the checks above stopped
                            // the download.
                            _buttonsListener.onGetPreview(_sourceKioskPreview);
                        }
                    });
                    break;
                case READ_PREVIEW:
                    btn.getTextView().setText(res.getString(R.string.issue_detail_preview_read_text));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled even when there is no preview source. Buttons are
                            // re-enabled by controller callbacks to this view or by the next
                            // updateUIState.
                            disableControl();
                            if (_sourceKioskPreview != null) {
                                _controller.read(_issueKiosk, (AppCompatActivity) getContext(), _sourceKioskPreview, null, HighlightButtonView.this, _buttonsListener);
                            }
                            _buttonsListener.onReadPreview(_sourceKioskPreview);
                        }
                    });
                    break;
                case DELETE_PREVIEW:
                    btn.getTextView().setText(res.getString(R.string.issue_detail_delete_text));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion happens only after the user confirms in the popup, but the
                            // listener is told as soon as the popup opens.
                            displayDeletePopup();
                            _buttonsListener.onDeletePreview();
                        }
                    });
                    break;
                case CANCEL:
                    btn.getTextView().setText(res.getString(R.string.issue_detail_cancel_text));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disableControl();
                            // Cancels the content source's download; onIssueDownloadCanceled then
                            // re-enables the buttons.
                            _controller.cancelDownload(_issueKiosk, _sourceKioskContent, _buttonsListener);
                            _buttonsListener.onCancel();
                        }
                    });
                    break;
                case DELETE:
                    btn.getTextView().setText(res.getString(R.string.issue_detail_delete_text));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DELETE and DELETE_PREVIEW open the same popup, and a yes there calls
                            // the controller's delete on the issue.
                            displayDeletePopup();
                            _buttonsListener.onDeleteContent();
                        }
                    });
                    break;
                case SUBSCRIPTION:
                    btn.getTextView().setText(res.getString(R.string.issue_detail_subscribe_to_text));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only reports the click; this view starts nothing itself.
                            _buttonsListener.onSubscribe();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Disable all the buttons.
     */
    public void disableControl() {
        // Tags are left unchanged, so enableControl can later restore each button from its role.
        _btnPrimary.setEnabled(false);
        findViewById(R.id.sk_issue_button_sec_1).setEnabled(false);
        findViewById(R.id.sk_issue_button_sec_2).setEnabled(false);
    }

    /**
     * Enable all the buttons that are not restricted.
     */
    public void enableControl() {
        List<SimpleButtonView> allButtons = new ArrayList<>();
        allButtons.add(_btnPrimary);
        // Looked up by id again; these are the same views as _topLeftButton and _topRightButton.
        allButtons.add(findViewById(R.id.sk_issue_button_sec_1));
        allButtons.add(findViewById(R.id.sk_issue_button_sec_2));
        for (SimpleButtonView btn : allButtons) {
            // A button with no tag yet is enabled. A tagged button follows the restriction map, so
            // a BUY tag on a restricted issue stays disabled.
            ButtonEnum btnEnum = (ButtonEnum) btn.getTag();
            btn.setEnabled(btnEnum == null || !isRestricted(btnEnum));
            btn.setClickable(btnEnum == null || !isRestricted(btnEnum));
        }
    }

    /**
     * Enable the given button.
     *
     * @param buttonEnum The button to enable or disable
     * @param enabled    The boolean status value
     */
    public void enableButton(ButtonEnum buttonEnum, boolean enabled) {
        // Restricted buttons always stay disabled
        enabled = enabled && !isRestricted(buttonEnum);
        // findViewWithTag returns the first match, searching this view and then its children. The
        // primary button is checked again below by its own tag.
        SimpleButtonView btn = findViewWithTag(buttonEnum);
        if (btn != null) {
            btn.setEnabled(enabled);
        }
        // Check primary case
        if (buttonEnum.equals(_btnPrimary.getTag())) {
            _btnPrimary.setEnabled(enabled);
        }
    }

    /**
     * Called on each updateUIState with the issue's current restriction. LOGIN, GET_PREVIEW and
     * NONE are never put in the map.
     */
    public void setRestrictedAccessControls(boolean isRestricted) {
        setRestricted(ButtonEnum.READ, isRestricted);
        setRestricted(ButtonEnum.DOWNLOAD, isRestricted);
        setRestricted(ButtonEnum.BUY, isRestricted);
        setRestricted(ButtonEnum.DELETE, isRestricted);
        setRestricted(ButtonEnum.CANCEL, isRestricted);
        setRestricted(ButtonEnum.SUBSCRIPTION, isRestricted);
        // Preview controls are never restricted:
        setRestricted(ButtonEnum.READ_PREVIEW, false);
        setRestricted(ButtonEnum.DELETE_PREVIEW, false);
    }

    /**
     * Setup transitions.
     *
     * @param sceneRootView the view where transitions will be applied
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setupTransitions(ViewGroup sceneRootView) {
        // Each call replaces the scene root used by later transitions.
        _sceneRootView = sceneRootView;
        // Created once; later calls only replace the scene root.
        if (_transition == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _transition = new AutoTransition();
            _transitionListener = createTransitionListener();
            // Register a listener to track whether a transition is running
            _transition.addListener(_transitionListener);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private Transition.TransitionListener createTransitionListener() {
        // Pause clears the flag and resume sets it again, so a paused transition does not block
        // updateUIState from starting a new one.
        return new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                _animating = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                _animating = false;
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                _animating = false;
            }

            @Override
            public void onTransitionPause(Transition transition) {
                _animating = false;
            }

            @Override
            public void onTransitionResume(Transition transition) {
                _animating = true;
            }
        };
    }

    /**
     * Return appropriate theme color.
     *
     * @param isPalette Whether should use palette or not
     * @param context   Context
     * @return The appropriate color
     */
    public static int getThemeColor(boolean isPalette, Context context) {
        int primBtnTextColor;
        // The palette is used only when it is enabled and the context implements the palette
        // interface. Its dark color is requested with the app's solid control background color
        // passed in; otherwise the kiosk theme's primary dark color is returned.
        if (isPalette && context instanceof StoreKitPalette.StoreKitPaletteInterface) {
            StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = (StoreKitPalette.StoreKitPaletteInterface) context;
            primBtnTextColor = paletteManagerInterface.getStoreKitPalette().getDarkColor(ContextCompat.getColor(context, R.color.app_solid_control_background_color));
        } else {
            primBtnTextColor = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
        }
        return primBtnTextColor;
    }

    /**
     * Set the text color of the buttons.
     *
     * @param primBtnTextColor The main button text color
     * @param secBtnTextColor  The secondary buttons text color
     */
    public void setButtonTextColor(ColorStateList primBtnTextColor, ColorStateList secBtnTextColor) {
        _btnPrimary.getTextView().setTextColor(primBtnTextColor);
        _topLeftButton.getTextView().setTextColor(secBtnTextColor);
        _topRightButton.getTextView().setTextColor(secBtnTextColor);
    }

    public void setButtonTextColor() {
        // Primary text uses the theme or palette color and secondary text uses the light text
        // color; both turn light gray when disabled.
        int primBtnTextColor = getThemeColor(getResources().getBoolean(R.bool.app_is_palette_enable), getContext());
        setButtonTextColor(getColorStateList(primBtnTextColor, Color.LTGRAY),
                getColorStateList(ContextCompat.getColor(getContext(), R.color.app_solid_text_light_color), Color.LTGRAY));
    }

    public ColorStateList getColorStateList(@ColorInt int enabledColor, @ColorInt int disabledColor) {
        // Entries are matched in order. The first matches any state that is not enabled, and the
        // empty second entry matches everything else, so it must stay last. For example, a
        // disabled button gets disabledColor.
        int[][] states = new int[2][];
        states[0] = new int[]{-android.R.attr.state_enabled};
        states[1] = new int[]{};
        int[] colors = new int[]{disabledColor, enabledColor};
        return new ColorStateList(states, colors);
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // Shows a yes/no dialog with the light dialog theme and sends the answer straight to the
        // given listener.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, title, content, getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no), dialogListener, null);
    }

    private void displayDeletePopup() {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, getResources().getString(R.string.issue_detail_confirm_delete_title),
                getResources().getString(R.string.issue_detail_confirm_delete_label), getResources().getString(R.string.yes), getResources().getString(R.string.no),
                new DialogUtils.SimpleQuestionListener() {

                    @Override
                    public void dialogResponse(boolean yesNo, Object tag) {
                        // Only a yes disables the buttons and deletes. A no or a cancel leaves the
                        // buttons as they are.
                        if (yesNo) {
                            disableControl();
                            _controller.delete(_issueKiosk);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object tag) {
                    }
                }, null);
    }

    @Override
    public void onIssueDownloadSuccess(String sourceID) {
        // Download callbacks re-enable the buttons that disableControl greyed. Roles stay the same
        // until updateUIState runs again.
        enableControl();
    }

    @Override
    public void onIssueDownloadFailed(String sourceID, Exception exception) {
        enableControl();
        // Lack of disk space gets its own message; any other exception gets the generic download
        // error.
        if (exception instanceof IHttpDownloadUtils.NotEnoughSpaceDiskException) {
            SKSnackbar.makeOkSnackBar(this, getResources().getString(R.string.download_error_insufficient_space), null).show();
        } else {
            SKSnackbar.makeOkSnackBar(this, getResources().getString(R.string.download_error), null).show();
        }
    }

    @Override
    public void onIssueDownloadCanceled(String sourceID) {
        enableControl();
    }

    @Override
    public void onIssueBoughtSucceed(@NonNull String productId) {
        // A successful purchase goes straight to downloading the content, with the same network
        // check. The buttons stay disabled from internalBuy until a download callback.
        internalDownloadContent();
    }

    @Override
    public void onIssueBoughtFailed(@Nullable final ConnectionError error) {
        // Posted, so the work runs later on the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                enableControl();
                boolean isUserCancel = error != null && ConnectionError.ConnectionErrorType.UserCancelNoError.equals(error.getType());
                boolean isUserAlreadyBought = error != null && ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError.equals(error.getType());

                // A user cancel shows nothing, and an already-bought error opens the restore
                // dialog. Any other error, including a null one, shows the failure snackbar.
                if (isUserCancel || isUserAlreadyBought) {
                    if (isUserAlreadyBought) {
                        RestoreDialog restoreDialog = new RestoreDialog(getContext());
                        restoreDialog.displayGenericMessageAlreadyPurchase();
                        restoreDialog.show();
                    }
                } else {
                    SKSnackbar.makeOkSnackBar(HighlightButtonView.this, getResources().getString(R.string.afdpkw_notif_failed_txt), null).show();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures once normally, then again at exactly maxWidth if the result is wider. For
        // example, a measured 900 with a max of 600 is remeasured at exactly 600, while 500 is
        // kept.
        int w = getMeasuredWidth();
        int maxWidth = getResources().getDimensionPixelOffset(R.dimen.sk_highlight_buttons_maxwidth);
        if (w > maxWidth) {
            int newWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            super.onMeasure(newWidthSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On API 19+ the listener is removed and both fields are cleared; onAttachedToWindow
        // rebuilds them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (_transition != null) {
                _transition.removeListener(_transitionListener);
            }
            _transition = null;
            _transitionListener = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Rebuilds what detach cleared. The listener is added only when it is newly created,
            // so it is registered once.
            if (_transition == null) {
                _transition = new AutoTransition();
            }
            if (_transitionListener == null) {
                _transitionListener = createTransitionListener();
                _transition.addListener(_transitionListener);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isInEditMode()) {
            // Each time the view becomes visible, the buttons are rebuilt from the last issue.
            // This also checks the buy link again and repeats the subscription lookup.
            if (visibility == View.VISIBLE) {
                updateUIState(_issueKiosk);
            }
        }
    }
}
