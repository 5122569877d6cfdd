package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * A drawee that shows an image from two URLs: the cached one (shown at once when the pipeline
 * already holds it, never fetched) while the requested one loads.
 */
public class CacheSimpleDraweeView extends SimpleDraweeView {

    protected ControllerListener<ImageInfo> _controllerListener;

    public CacheSimpleDraweeView(Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener of the images set from now on.
     */
    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        _controllerListener = controllerListener;
    }

    /**
     * Shows the image of requestedUrl, and meanwhile the one of cachedUrl if it is in the cache.
     * An empty requested URL clears the image.
     */
    public void setImageUrl(String cachedUrl, String requestedUrl) {
        if (TextUtils.isEmpty(requestedUrl)) {
            setController(null);
            return;
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setControllerListener(_controllerListener)
                .setImageRequest(createImageRequestBuilder(Uri.parse(requestedUrl)).build());
        if (!TextUtils.isEmpty(cachedUrl) && !cachedUrl.equals(requestedUrl)) {
            builder.setLowResImageRequest(createImageRequestBuilder(Uri.parse(cachedUrl))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE).build());
        }
        setController(builder.build());
    }

    protected ImageRequestBuilder createImageRequestBuilder(Uri uri) {
        return ImageRequestBuilder.newBuilderWithSource(uri);
    }
}
