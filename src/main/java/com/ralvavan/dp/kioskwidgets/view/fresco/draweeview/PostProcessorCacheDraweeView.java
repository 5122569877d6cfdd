package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * A {@link CacheSimpleDraweeView} whose images go through a post-processing action (a blur, for
 * example) before they are shown.
 */
public class PostProcessorCacheDraweeView extends CacheSimpleDraweeView {

    /**
     * What is done to each decoded image.
     */
    public interface PostProcessorAction {

        /**
         * The processed copy of src, or null to show src unchanged.
         */
        CloseableReference<Bitmap> process(Bitmap src, PlatformBitmapFactory bitmapFactory);

        /**
         * A bitmap to show instead of the processed one, or null to keep it.
         */
        Bitmap postProcessBeforeDisplay(Bitmap bitmap);

        /**
         * Told the source and the processed bitmaps once processing is done.
         */
        void postProcess(Bitmap bitmap, Bitmap processedBitmap);
    }

    protected BasePostprocessor _postprocessor;

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the action for the images set from now on; name keys its results in the cache.
     */
    public void init(final String name, final PostProcessorAction action) {
        _postprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap src, PlatformBitmapFactory bitmapFactory) {
                CloseableReference<Bitmap> processed = action.process(src, bitmapFactory);
                if (processed == null) {
                    processed = super.process(src, bitmapFactory);
                }
                Bitmap replacement = action.postProcessBeforeDisplay(processed.get());
                if (replacement != null) {
                    CloseableReference.closeSafely(processed);
                    processed = bitmapFactory.createBitmap(replacement);
                }
                action.postProcess(src, processed.get());
                return processed;
            }
        };
    }

    @Override
    protected ImageRequestBuilder createImageRequestBuilder(Uri uri) {
        return super.createImageRequestBuilder(uri).setPostprocessor(_postprocessor);
    }
}
