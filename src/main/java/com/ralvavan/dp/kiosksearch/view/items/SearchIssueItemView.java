/*
 * Renders one issue row in the search results. After inflation it binds the three text lines, the
 * page-count badge and the cover image view. updateModel then fills the text from a
 * SearchIssueItem. Each later measure pass loads a cover sized to the image view, using the
 * model's cover ids and CoverManager's URL provider. In edit mode the image view is never looked
 * up, so it is only touched behind isInEditMode checks.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.kiosk.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Specific view for SearchIssueItem
 */
public class SearchIssueItemView extends RelativeLayout
{
    private TextView _line1;
    private TextView _line2;
    private TextView _line3;
    private TextView _result;
    private CacheSimpleDraweeView _drawee;

    /**
     * Last bound item. updateImage reads it during measurement, so updateModel has to run before
     * the image view is measured with a positive width.
     */
    private SearchIssueItem _model;

    public SearchIssueItemView(Context context)
    {
        super(context);
    }

    public SearchIssueItemView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchIssueItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // To have a clear class, all find view are inside this method

        _line1 = findViewById(R.id.search_item_line_1);
        _line2 = findViewById(R.id.search_item_line_2);
        _line3 = findViewById(R.id.search_item_line_3);
        _result = findViewById(R.id.search_item_results);
        // The badge's text size in pixels, the solid primary colour as background, and white and
        // black as candidates go to AQColorUtils; the colour it returns is applied to the badge
        // text.
        int px = (int) _result.getTextSize();
        int bgColor = ContextCompat.getColor(getContext(), R.color.app_solid_primary_color);
        int primColor = AQColorUtils.getForegroundTextColor(Color.WHITE, Color.BLACK, bgColor, px);
        _result.setTextColor(primColor);

        // Only for real life
        if (!isInEditMode())
        {
            _drawee = findViewById(R.id.search_item_image);

            Drawable placeholder = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_search_placeholder, getContext().getTheme());
            // If the vector drawable cannot be created, the placeholder is set to null instead of
            // being wrapped; otherwise it is scaled to fit, centred.
            _drawee.getHierarchy().setPlaceholderImage(placeholder != null ? new ScaleTypeDrawable(placeholder, ScalingUtils.ScaleType.FIT_CENTER) : null);
        }
    }

    public void updateModel(SearchIssueItem model)
    {
        _model = model;

        // The page count only shows for items with a reader id. INVISIBLE, rather than GONE, keeps
        // the badge's space in the layout.
        if (!TextUtils.isEmpty(model.getReaderId()))
        {
            _result.setVisibility(VISIBLE);
            // The page count both picks the plural form and fills the format argument, e.g. 12
            // selects the plural string and is formatted into it.
            _result.setText(getResources().getQuantityString(R.plurals.search_pages, _model.getPageCount(), _model.getPageCount()));
        }
        else
        {
            _result.setVisibility(INVISIBLE);
        }

        // Publication date is in seconds, converted to milliseconds
        SearchViewUtils.setLines(_model.getName(), _model.getTitleName(), _model.getPublicationDate() * 1000L, _line1, _line2, _line3);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A zero width means layout has not sized the image view yet. Each pass with a positive
        // width requests the cover again at the measured size.
        if (!isInEditMode() && _drawee.getMeasuredWidth() > 0)
        {
            updateImage(_drawee.getMeasuredWidth(), _drawee.getMeasuredHeight());
        }
    }

    private void updateImage(int w, int h)
    {
        CoverURL coverURL = CoverManager.getInstance(getContext()).getUrlProvider().setCoverParams(new CoverParams(_model.getCoverIdList())).setSize(new Point(w, h)).getCoverURL();
        _drawee.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }

}
