/*
 * A detail screen header built in code: a center-cropped background image fills the frame, and a
 * translucent panel pinned to the bottom holds the title and description. updateModel sets the
 * texts and the height, then asks for a layout. onLayout requests the cover at the frame's real
 * pixel size. It does so only while the image view has no controller, so later layouts do not
 * request the same image again.
 */
package com.ralvavan.storekit.view.detailview.generic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * The header of a detail screen (root of sk_highlight_category): the DTO's background image, at
 * the DTO's height, under its title and description. The image is asked for at the laid-out size.
 */
public class StoreKitHighlightGenericView extends FrameLayout implements StoreKitGenericItemInterface<HighlightViewDTO> {

    protected HighlightViewDTO _dto;
    protected CacheSimpleDraweeView _backImageView;
    protected TextView _titleTextView;
    protected TextView _descriptionTextView;

    public StoreKitHighlightGenericView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _backImageView = new CacheSimpleDraweeView(context);
        _backImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(_backImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setBackgroundColor(ContextCompat.getColor(context, R.color.black_translucent));
        // 16 dp in pixels, for example 32 px at density 2.0.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        texts.setPadding(padding, padding, padding, padding);
        _titleTextView = new TextView(context);
        _titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        _titleTextView.setTextColor(Color.WHITE);
        texts.addView(_titleTextView);
        _descriptionTextView = new TextView(context);
        _descriptionTextView.setTextColor(Color.WHITE);
        texts.addView(_descriptionTextView);
        // Added after the image view, so the text panel is drawn over the image.
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void updateModel(HighlightViewDTO dto) {
        _dto = dto;
        _titleTextView.setText(dto.getTitle());
        _descriptionTextView.setText(dto.getDescription());
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view with no layout params yet does not take the DTO's height here.
        if (params != null) {
            params.height = dto.getHeight();
        }
        _backImageView.setImageUrl(null, null);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits for image ids and a non-zero size. The controller check means that once a request
        // is set, later layout passes skip it.
        if (_dto != null && _dto.getBackImageIdsList() != null && getWidth() > 0 && getHeight() > 0 && _backImageView.getController() == null) {
            // The URL provider is given the ids and the header's pixel size, for example a 1080 by
            // 600 header asks for a 1080x600 cover. Both the cached and the requested URL are
            // passed to the image view.
            CoverURL coverURL = CoverManager.getInstance(getContext()).getUrlProvider().setIds(_dto.getBackImageIdsList())
                    .setSize(new Point(getWidth(), getHeight())).getCoverURL();
            _backImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }
}
