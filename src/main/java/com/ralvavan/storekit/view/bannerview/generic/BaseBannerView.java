/*
 * Renders a store banner whose main image can move with a parallax effect, with an optional fixed
 * image and an optional HTML text layered over it. buildUI inflates the layout and creates the
 * overlay views. updateModel stores the element and marks the images as needing a reload. The next
 * onMeasure records the width and calls displayBannerImages, which builds cover URLs sized to that
 * width. Once an image has loaded, its real height feeds the focus point that
 * animateItemInRecyclerView recomputes while the list scrolls. A click opens the element's
 * reference, either as an internal target chosen by element type or as a deep link, and the click
 * is tracked first.
 */
package com.ralvavan.storekit.view.bannerview.generic;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.FrescoParallax;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.List;

/**
 * Base class defining a banner.
 *
 * @param <T> Type. Must extends StoreElementBannerInterface
 */
public class BaseBannerView<T extends StoreElementBannerInterface> extends AbsStoreElementView<T> implements View.OnClickListener {

    /**
     * Coefficient multiplied to the banner height in order to calculate the new image height for the parallax effect
     */
    protected static final float HEIGHT_COEFF_FOR_PARALLAX = 1.6f;

    /**
     * The parallaxed image view
     */
    protected CacheSimpleDraweeView _parallaxedImageDraweeView;
    /**
     * The fixed image above the parallaxed image
     */
    protected CacheSimpleDraweeView _simpleDraweeViewFixedImage;
    /**
     * The fixed HTML text view above the parallaxed image
     */
    protected TextView _textViewFixedText;

    protected Animator[] _bannerAnimators;

    /**
     * Width from the most recent measure pass. It is the requested width of both images and the
     * numerator of the parallax aspect ratio.
     */
    protected int _storeElementWidth;
    /**
     * Set by updateModel and cleared by onMeasure, so the image URLs are requested once per model
     * and only after a width is known.
     */
    protected boolean _needToUpdate = true;
    /**
     * Image height used by the parallax focus calculation. It starts as the element height and is
     * replaced by the decoded image height once the main image finishes loading.
     */
    protected float _realImageHeight;

    /**
     * See {@link AbsStoreElementView#AbsStoreElementView(Context)}
     *
     * @param context the context
     */
    public BaseBannerView(Context context) {
        super(context);
    }

    /**
     * Update the model (see {@link AbsStoreElementView#updateModel(StoreElementInterface)}
     *
     * @see AbsStoreElementView#updateModel(StoreElementInterface)
     * @param storeElement the model.
     */
    @Override
    public void updateModel(T storeElement) {
        super.updateModel(storeElement);

        // A new model needs new image requests, so the next onMeasure reloads them.
        _needToUpdate = true;
        _realImageHeight = _storeElement.getHeight();

        String html = _storeElement.getParallaxElementHtml();
        // The HTML overlay appears only for parallax banners that have non-empty HTML. Otherwise
        // it is removed from layout.
        if (_storeElement.hasParallax() && !TextUtils.isEmpty(html)) {
            _textViewFixedText.setVisibility(VISIBLE);
            _textViewFixedText.setText(Html.fromHtml(html));
        } else {
            _textViewFixedText.setVisibility(GONE);
        }
    }

    /**
     * Returns the scale type used to request the banner images.
     *
     * @return ScaleType.FILL by default
     */
    public ScaleType getScaleType() {
        return ScaleType.FILL;
    }

    /**
     * Returns a type integer for this banner. In this case, the store element type code.
     *
     * @return an integer.
     */
    @Override
    public int getType() {
        return _storeElement.getType().getTypeCode();
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view supplies the base_category_banner drawee that is looked up
        // below.
        inflater.inflate(R.layout.base_category_banner_layout, this);

        // General layout params
        FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(frameLayoutLp);

        // Parallaxed image cover
        this._parallaxedImageDraweeView = this.findViewById(R.id.base_category_banner);
        this._parallaxedImageDraweeView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(getContext()), ScalingUtils.ScaleType.FIT_CENTER));
        this._parallaxedImageDraweeView.setVisibility(VISIBLE);

        // Fixed image cover
        this._simpleDraweeViewFixedImage = new CacheSimpleDraweeView(getContext());
        this._simpleDraweeViewFixedImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        this._simpleDraweeViewFixedImage.setVisibility(GONE);
        addView(this._simpleDraweeViewFixedImage);

        // Fixed Text above the parallaxed image
        _textViewFixedText = new TextView(getContext());
        ViewGroup.LayoutParams textViewHtmlLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _textViewFixedText.setLayoutParams(textViewHtmlLp);
        _textViewFixedText.setGravity(Gravity.CENTER);
        _textViewFixedText.setVisibility(GONE);
        addView(_textViewFixedText);

        // The whole banner is clickable, and clicks are handled by onClick below.
        setOnClickListener(this);
    }

    /**
     * Requests both images using the measured width. It is called from onMeasure and again from
     * subclasses when the image must be shown after another view fails.
     */
    protected void displayBannerImages() {
        CoverManager coverManager = CoverManager.getInstance(getContext());
        // FILL is kept when getScaleType returns null. Otherwise the subclass's scale type is
        // mapped by its name.
        Kyashu.ScaleType scaleType = Kyashu.ScaleType.FILL;
        if (getScaleType() != null) {
            scaleType = Kyashu.ScaleType.parse(getScaleType().getScaleTypeName());
        }

        List<String> parallaxElementIds = _storeElement.getParallaxElementIdList();
        // The fixed image needs parallax and a non-empty id list. It is requested at exactly the
        // banner size, without the parallax enlargement.
        if (_storeElement != null && _storeElement.hasParallax() && (parallaxElementIds != null && !parallaxElementIds.isEmpty())) {
            _simpleDraweeViewFixedImage.setVisibility(VISIBLE);
            CoverURL coverURL = coverManager.getUrlProvider()
                    .setSize(new Point(_storeElementWidth, _storeElement.getHeight()))
                    .setIds(parallaxElementIds)
                    .setScaleType(scaleType)
                    .getCoverURL();
            _simpleDraweeViewFixedImage.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        } else {
            _simpleDraweeViewFixedImage.setVisibility(GONE);
        }

        _parallaxedImageDraweeView.setVisibility(VISIBLE);
        final int imageHeight;
        // A parallax image is requested taller than the banner so it has room to slide. For
        // example, a height of 300 gives round(300 × 1.6) = 480, and without parallax it stays at
        // 300.
        if (_storeElement.hasParallax()) {
            imageHeight = Math.round(_storeElement.getHeight() * HEIGHT_COEFF_FOR_PARALLAX);
        } else {
            imageHeight = _storeElement.getHeight();
        }

        CoverURL coverURL = coverManager.getUrlProvider()
                .setSize(new Point(_storeElementWidth, imageHeight))
                .setIds(_storeElement.getImageIdList())
                .setScaleType(scaleType)
                .setFormat(Kyashu.Format.JPG)
                .getCoverURL();

        // The drawee comes from the inflated layout, so it normally already has a parent. It is
        // only re-added if it was detached.
        if (_parallaxedImageDraweeView.getParent() == null) {
            addView(_parallaxedImageDraweeView);
        }

        // Once the image is loaded, keep its real height and apply the parallax aspect ratio
        _parallaxedImageDraweeView.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null) {
                    _realImageHeight = imageInfo.getHeight();
                    if (_storeElement.hasParallax() && imageHeight != 0) {
                        // This uses the requested height, not the decoded one. For example, a
                        // width of 1080 and an imageHeight of 480 give an aspect ratio of 2.25,
                        // which makes the view taller than the banner.
                        _parallaxedImageDraweeView.setAspectRatio((float) _storeElementWidth / imageHeight);

                        if (getParent() != null) {
                            // force update focus point of large image
                            animateItemInRecyclerView(((View) getParent()).getHeight(), 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        });

        // The load starts only after the listener is set, so onFinalImageSet is not missed.
        _parallaxedImageDraweeView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is stored on every measure, even when no reload is triggered. A later reload
        // then uses the current size.
        _storeElementWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (_needToUpdate && _storeElement != null && widthMeasureSpec > 0) {
            _needToUpdate = false;
            displayBannerImages();
        }
    }

    @Override
    public void animateItemInRecyclerView(final int recyclerViewHeight, int dx, int dy) {
        // The focus point is derived from this view's height, the list height, this view's top and
        // the real image height. The dx and dy offsets are ignored.
        if (_storeElement != null && _storeElement.hasParallax() && (getParent() != null)) {
            _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(FrescoParallax.calculateNewFocusPoint(getHeight(), recyclerViewHeight, getTop(), _realImageHeight));
        }
    }

    /**
     * Updates the parallax focus point using the given top coordinate.
     *
     * @param recyclerViewHeight the recycler view height.
     * @param dx                 the horizontal offset.
     * @param dy                 the vertical offset.
     * @param top                the new top coordinate.
     */
    @Override
    public void animateItemInRecyclerView(final int recyclerViewHeight, int dx, int dy, float top) {
        if (_storeElement != null && _storeElement.hasParallax() && (getParent() != null)) {
            // Same as the overload above, but it uses a top coordinate supplied by the caller
            // instead of getTop().
            _parallaxedImageDraweeView.getHierarchy().setActualImageFocusPoint(FrescoParallax.calculateNewFocusPoint(getHeight(), recyclerViewHeight, top, _realImageHeight));
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // A click does nothing unless there is a non-empty reference or a non-empty references
        // list.
        if (_storeElement != null && (!TextUtils.isEmpty(_storeElement.getReference()) || (_storeElement.getReferences() != null && !_storeElement.getReferences().isEmpty()))) {

            trackOnClickEvent(_storeElement);
            // A null reference is parsed as an empty string. That has no scheme, so an element
            // with only a references list goes down the type-based branch.
            Uri linkUri = Uri.parse(_storeElement.getReference() == null ? "" : _storeElement.getReference());
            // A reference without a scheme is treated as an internal target, and the element type
            // picks the screen.
            if (TextUtils.isEmpty(linkUri.getScheme())) {

                if (_storeElement.getType() == StoreElementType.STORE_MODEL) {
                    final Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getStoreModelActivityIntent(this.getContext());
                    detailIntent.putExtra("EXTRA_STOREMODEL_KEY", _storeElement.getReference());
                    this.getContext().startActivity(detailIntent);
                } else if (_storeElement.getType() == StoreElementType.SUBSCRIPTION) {
                    // Subscriptions are opened from the references list rather than the single
                    // reference.
                    SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _storeElement.getReferences(), SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_subscription.name());
                } else {
                    startDetailActivity();
                }

            } else {

                // Retrieve deeplink handler for handle the link
                final DeepLinkHandlerInterface handler = StoreKitApplication.getInstance().getDeepLinkHandler();

                // dispatch the link
                handler.handleDeepLink((AppCompatActivity) this.getContext(), Uri.parse(_storeElement.getReference()), new OnDeepLinkHandledListener() {
                    @Override
                    public void onDeepLinkHandled(@Nullable Intent intentToStart) {
                        if (intentToStart != null) {
                            BaseBannerView.this.getContext().startActivity(intentToStart);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Tracks the onClick event.
     *
     * @param storeElement : ElementRef to track.
     */
    public void trackOnClickEvent(final StoreElementInterface storeElement) {

        if (storeElement != null) {
            // The tracking event is built and sent only inside the label callback, using the
            // retrieved label as its reference.
            getLabel(storeElement, new AnalyticsLabelService.ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String result) {
                    ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                    ISKTracking.StoreEvent events = storeTrackingInterface.createSMStoreElementEvent()
                            .setReference(result)
                            .setElementRef(storeElement)
                            .setStoreModelRef(storeElement.getStoreModel())
                            .setType(0);
                    storeTrackingInterface.onTrackEvent(events);
                }
            });
        }

    }

}
