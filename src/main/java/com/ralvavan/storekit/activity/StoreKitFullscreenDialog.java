/*
 * Shows one image on a black background across the whole screen. The action bar is hidden, and a
 * single drawee view, scaled to fit inside the screen, becomes the content view. It loads the
 * cached and requested URLs passed in the intent.
 */
package com.ralvavan.storekit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.drawee.drawable.ScalingUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;

/**
 * A cover alone on the whole screen, from the URLs in the extras IMAGE_CACHED_URL and
 * IMAGE_REQUESTED_URL.
 */
public class StoreKitFullscreenDialog extends StoreKitGenericActivity {

    protected CacheSimpleDraweeView _imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden only when the activity's theme provides an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        _imageView = new CacheSimpleDraweeView(this);
        _imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole image visible at its aspect ratio, with the black background
        // filling the rest.
        _imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        _imageView.setImageUrl(getIntent().getStringExtra("IMAGE_CACHED_URL"), getIntent().getStringExtra("IMAGE_REQUESTED_URL"));
        setContentView(_imageView);
    }
}
