/*
 * Hosts one video view at a time for a video banner element, built again by each cellViewUpdated
 * call from the element's reference URL. The visibility flag from setViewVisible decides whether
 * an autoplay video starts when bound and whether a playing video is paused, and detaching from
 * the window counts as hidden. An anonymous VideoView subclass reports each start and pause to the
 * optional VideoStateListener. The controls flag is kept here so that each new video view gets the
 * same media controller setting.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.video;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;

/**
 * The video of a video banner (its reference URL) in a video view with media controls. An
 * autoplay video starts once bound while the banner is visible; a hidden banner pauses its video.
 */
public class VideoCellViewBanner extends FrameLayout {

    protected CellViewItem<StoreElementVideoBannerInterface> _cellViewItem;
    protected VideoView _videoView;
    protected MediaController _mediaController;
    protected VideoStateListener _videoStateListener;
    /**
     * Starts false, so a video bound before the banner is shown does not autoplay.
     */
    protected boolean _viewVisible;
    /**
     * Kept apart from the video view so that a setting made before binding, or before a rebind, is
     * applied to the next video view.
     */
    protected boolean _enableVideoControls = true;

    public VideoCellViewBanner(Context context) {
        super(context);
    }

    public void setVideoStateListener(VideoStateListener videoStateListener) {
        _videoStateListener = videoStateListener;
    }

    /**
     * Binds the video of the element; null removes it.
     */
    public void updateModel(StoreElementVideoBannerInterface storeElement) {
        cellViewUpdated(storeElement == null ? null
                : new CellViewItem<StoreElementVideoBannerInterface>(storeElement.getId(), storeElement, FeaturedItemInfo.FeaturedItemMediaType.video, null));
    }

    public CellViewItem<StoreElementVideoBannerInterface> getCellViewItem() {
        return _cellViewItem;
    }

    public void cellViewUpdated(CellViewItem<StoreElementVideoBannerInterface> cellViewItem) {
        _cellViewItem = cellViewItem;
        // The old video view is dropped before the new one is built, so a null item leaves the
        // banner empty and setCurrentState does nothing.
        removeAllViews();
        _videoView = null;
        if (cellViewItem == null) {
            return;
        }
        // Overriding start and pause lets the listener hear of plays and pauses made through the
        // media controller as well as those made by this class.
        _videoView = new VideoView(getContext()) {
            @Override
            public void start() {
                super.start();
                if (_videoStateListener != null) {
                    _videoStateListener.onStart();
                }
            }

            @Override
            public void pause() {
                super.pause();
                if (_videoStateListener != null) {
                    _videoStateListener.onPause();
                }
            }
        };
        addView(_videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        _mediaController = new MediaController(getContext());
        // Attaches the new controller, or none, as the stored flag says.
        setEnableVideoControls(_enableVideoControls);
        _videoView.setVideoURI(Uri.parse(cellViewItem.getModel().getReference()));
        // Only an autoplay video on a visible banner starts at bind time.
        if (_viewVisible && cellViewItem.getModel().isAutoPlay()) {
            _videoView.start();
        }
    }

    /**
     * Whether the banner is on screen: a video may play only then.
     */
    public void setViewVisible(boolean visible) {
        _viewVisible = visible;
        setCurrentState();
    }

    /**
     * Pauses the video when the banner is not visible.
     */
    public void setCurrentState() {
        // Only pauses: a banner that becomes visible again does not resume its video here.
        if (_videoView != null && !_viewVisible && _videoView.isPlaying()) {
            _videoView.pause();
        }
    }

    public void hideMediaController() {
        if (_mediaController != null) {
            _mediaController.hide();
        }
    }

    public void setEnableVideoControls(boolean enabled) {
        _enableVideoControls = enabled;
        if (_videoView != null) {
            _videoView.setMediaController(enabled ? _mediaController : null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marks the banner hidden, so a video still playing is paused as it leaves the window.
        setViewVisible(false);
    }
}
