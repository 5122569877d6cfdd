/*
 * Extends the parallax banner with two optional media layers, a web view and a video view, both
 * created lazily the first time a model needs them. updateModel runs the base update first and
 * then offers the model to each layer. The web layer takes HTML pages and public-provider videos,
 * and the video layer takes the other videos, so one model never activates both. If the web page
 * fails, the banner images are shown again; if it loads, the images are hidden. Video plays are
 * tracked through the video listener, or through a first touch-down for public-provider videos,
 * and that touch-down event is limited to once per window attachment.
 */
package com.ralvavan.storekit.view.bannerview.generic.media;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementMediaBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.media.htmlweb.WebCellViewBanner;
import com.ralvavan.storekit.view.bannerview.generic.media.video.VideoCellViewBanner;
import com.ralvavan.storekit.view.bannerview.generic.media.video.VideoStateListener;

/**
 * Base banner view. Supports the display of video url or HTML pages.
 *
 * @param <T> the type. Must extend StoreElementBannerInterface.
 */
public class MediaBannerView<T extends StoreElementBannerInterface> extends BaseBannerView<T> {

    /**
     * The webview. In case the cshme url points to a HTML page.
     */
    protected WebCellViewBanner _webCellViewBanner;

    /**
     * The video view layout.
     */
    protected VideoCellViewBanner _videoCellViewBanner;

    /**
     * Limits touch-based play tracking to one event per attachment. onDetachedFromWindow resets
     * it.
     */
    private boolean _eventTracked = false;

    /**
     * See {@link BaseBannerView#BaseBannerView(Context)}
     *
     * @param context the context
     */
    public MediaBannerView(Context context) {
        super(context);
    }

    /**
     * Update the web view containing the HTML page pointed by the cshem url.
     *
     * @param webStoreElementBanner the new cshem.
     */
    public void updateWebCellView(StoreElementBannerInterface webStoreElementBanner) {
        // The web layer handles HTML_WEB and public-provider VIDEO. The element must also
        // implement the media banner interface, because of the cast in the updateModel call below.
        // The layer starts hidden until the page reports its result.
        if (webStoreElementBanner.getType() == StoreElementType.HTML_WEB || (webStoreElementBanner.getType() == StoreElementType.VIDEO && ((StoreElementVideoBannerInterface) webStoreElementBanner).isProviderPublic())) {
            if (_webCellViewBanner == null) {
                _webCellViewBanner = new WebCellViewBanner(getContext());
                _webCellViewBanner.setVisibility(GONE);
                addView(_webCellViewBanner);
            }
            _webCellViewBanner.updateModel((StoreElementMediaBannerInterface) webStoreElementBanner, new WebCellViewBanner.OnWebCellViewListener() {

                @Override
                public void onPageFinished(boolean hasError) {
                    // On error the web view is hidden and the images are requested again. On
                    // success the images are made INVISIBLE rather than GONE, so they keep their
                    // place in the layout.
                    if (hasError) {
                        _webCellViewBanner.setVisibility(GONE);
                        MediaBannerView.this.displayBannerImages();
                    } else {
                        _webCellViewBanner.setVisibility(VISIBLE);
                        _parallaxedImageDraweeView.setVisibility(INVISIBLE);
                        _simpleDraweeViewFixedImage.setVisibility(INVISIBLE);
                    }
                }
            });
        } else if (_webCellViewBanner != null) {
            _webCellViewBanner.setVisibility(GONE);
        }
    }

    /**
     * Updates the video cell view.
     *
     * @param videoStoreElementBanner the sotre banner with the video.
     */
    public void updateVideoCellView(StoreElementBannerInterface videoStoreElementBanner) {
        // This condition is the complement of the web layer's video case, so a VIDEO model goes to
        // exactly one of the two layers.
        if (videoStoreElementBanner.getType() == StoreElementType.VIDEO && !((StoreElementVideoBannerInterface) videoStoreElementBanner).isProviderPublic()) {
            if (_videoCellViewBanner == null) {
                _videoCellViewBanner = new VideoCellViewBanner(getContext());
                addView(_videoCellViewBanner);
            }
            // The listener is replaced on every update. Its onStart reads _storeElement when a
            // play starts, so the event refers to the current model.
            _videoCellViewBanner.setVideoStateListener(createVideoStateListener());
            _videoCellViewBanner.setVisibility(VISIBLE);
            // Auto-play videos are marked visible before the model is bound.
            if (((StoreElementVideoBannerInterface) videoStoreElementBanner).isAutoPlay()) {
                setVideoViewVisible(true);
            }
            _videoCellViewBanner.updateModel((StoreElementVideoBannerInterface) videoStoreElementBanner);
        } else if (_videoCellViewBanner != null) {
            // The old model is cleared with null before the view is hidden, so a banner recycled
            // to another type leaves no video bound.
            _videoCellViewBanner.updateModel(null);
            _videoCellViewBanner.setVisibility(GONE);
        }
    }

    private VideoStateListener createVideoStateListener() {
        return new VideoStateListener() {
            @Override
            public void onStart() {
                trackOnPlayEvent(_storeElement);
            }

            @Override
            public void onPause() {
                //DO NOTHING
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch-down on a public-provider video, which is shown in the web layer, is tracked as
        // a play. The event is not consumed, so children still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            trackOnYoutubePlayEvent(_storeElement);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Update the banner
     *
     * @param storeElement the new banner.
     */
    @Override
    public void updateModel(T storeElement) {
        // The base update runs first because it sets _storeElement, which the media layers and
        // their listeners read.
        super.updateModel(storeElement);

        updateWebCellView(storeElement);
        updateVideoCellView(storeElement);
    }

    @Override
    public void animateItemInRecyclerView(final int recyclerViewHeight, int dx, int dy) {
        super.animateItemInRecyclerView(recyclerViewHeight, dx, dy);

        // During scrolling, a video view that has children refreshes its state and hides its
        // controller. An empty one is rebound to its cell item.
        if (_videoCellViewBanner != null) {
            if (_videoCellViewBanner.getChildCount() > 0) {
                _videoCellViewBanner.setCurrentState();
                _videoCellViewBanner.hideMediaController();
            } else {
                _videoCellViewBanner.cellViewUpdated(_videoCellViewBanner.getCellViewItem());
            }
        }
    }

    /**
     * Enables the display of the video view. Must be set when the banner is visible.
     *
     * @param isVisible true for visible, false otherwise.
     */
    public void setVideoViewVisible(boolean isVisible) {
        if (_videoCellViewBanner != null) {
            _videoCellViewBanner.setViewVisible(isVisible);
        }
    }

    /**
     * Hides the video media controller.
     */
    public void hideVideoControls() {
        if (_videoCellViewBanner != null) {
            _videoCellViewBanner.hideMediaController();
        }
    }

    /**
     * Enable {@link VideoCellViewBanner#setEnableVideoControls(boolean)} method.
     *
     * @param enabled true for enable the video controls.
     */
    public void enableVideoControls(boolean enabled) {
        if (_videoCellViewBanner != null) {
            _videoCellViewBanner.setEnableVideoControls(enabled);
        }
    }

    protected void trackOnYoutubePlayEvent(StoreElementBannerInterface storeElement) {
        // The play is tracked only for public-provider VIDEO elements and only while _eventTracked
        // is false, which makes it at most once per attachment.
        if (storeElement != null && (storeElement != null && storeElement.getType() == StoreElementType.VIDEO) && ((StoreElementVideoBannerInterface) storeElement).isProviderPublic() && !_eventTracked) {
            _eventTracked = true;
            trackOnPlayEvent(storeElement);
        }
    }

    /**
     * Tracks the onPlay event.
     *
     * @param storeElement : ElementRef to track.
     */
    public void trackOnPlayEvent(final StoreElementBannerInterface storeElement) {
        // Non-video elements are ignored. The event carries the reference as URL, the element id
        // and an empty name.
        if (storeElement.getType() == StoreElementType.VIDEO) {
            ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
            ISKTracking.StoreEvent events = storeTrackingInterface.createStoreVideoEvent()
                    .setVideoName("")
                    .setVideoUrl(storeElement.getReference())
                    .setVideoId(storeElement.getId())
                    .setType(8);

            storeTrackingInterface.onTrackEvent(events);
        }
    }

    @Override
    public void updateStoreElementViewSize() {

        // Resizable videos take the full screen width and a height that keeps the content's aspect
        // ratio. For example, a 1080 px screen and 1920×1080 content give 1080 × 1080 / 1920 = 607
        // after integer division. A content width of 0 gives height 0.
        if (_storeElement != null && _storeElement instanceof StoreElementVideoBannerInterface && ((StoreElementVideoBannerInterface) _storeElement).isResizable()) {

            int widthScreen = getContext().getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams;
            // Existing layout params are reused, so only their height changes.
            if (getLayoutParams() != null) {
                layoutParams = getLayoutParams();
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            int height = (_storeElement.getContent().getWidth() == 0) ? 0 : (widthScreen * _storeElement.getContent().getHeight()) / _storeElement.getContent().getWidth();
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        } else {
            super.updateStoreElementViewSize();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is cleared so the next attachment can track a touch-down play again.
        _eventTracked = false;
    }
}
