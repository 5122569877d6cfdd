package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.cellviewDTO.CellViewDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * A cell: a cover above a title and a subtitle line, on a raised card. The cover keeps the DTO's
 * ratio: a cell as high as its row (layout height MATCH_PARENT) takes its width from the cover's
 * height, any other takes its cover's height from its width. Once laid out, the cover is asked for
 * at its size through {@link #updateImage(int, int)}.
 *
 * @param <DTO> the data shown
 */
public class BaseCellView<DTO extends CellViewDTO> extends LinearLayout implements StoreKitGenericItemInterface<DTO> {

    protected DTO _dto;
    protected CacheSimpleDraweeView _coverAsyncImageView;
    protected TextView _titleTextView;
    protected TextView _subtitleTextView;

    /**
     * The cover size last asked for, 0 when none.
     */
    private int _imageWidth;
    private int _imageHeight;

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int elevation = getResources().getDimensionPixelOffset(R.dimen.cellview_cardElevation);
        setPadding(elevation, elevation, elevation, elevation);
        ViewCompat.setElevation(this, elevation);

        _coverAsyncImageView = new CacheSimpleDraweeView(context);
        addView(_coverAsyncImageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        _titleTextView = addTextView(R.dimen.cellview_title_height, 14);
        _subtitleTextView = addTextView(R.dimen.cellview_subtitle_height, 12);
    }

    private TextView addTextView(int heightRes, int textSizeSp) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(heightRes)));
        return textView;
    }

    /**
     * Shows the DTO: applies its layout size (0 keeps the current one) and the cell margins, then
     * lays the cell out again, which asks for the cover.
     */
    @Override
    public void updateModel(DTO dto) {
        _dto = dto;
        _imageWidth = 0;
        _imageHeight = 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            if (dto.getLayoutWidth() != 0) {
                params.width = dto.getLayoutWidth();
            }
            if (dto.getLayoutHeight() != 0) {
                params.height = dto.getLayoutHeight();
            }
            if (params instanceof MarginLayoutParams) {
                int margin = getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace);
                ((MarginLayoutParams) params).setMargins(margin, margin, margin, margin);
            }
        }
        requestLayout();
    }

    /**
     * Asks for the cover at that size; Integer.MAX_VALUE when a side is unknown.
     */
    protected void updateImage(int imageWidth, int imageHeight) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_dto != null && _dto.getRatio() > 0) {
            ViewGroup.LayoutParams cover = _coverAsyncImageView.getLayoutParams();
            if (_dto.getLayoutHeight() == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                cover.height = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()
                        - getTextViewTotalHeight(getContext()));
                cover.width = Math.round(cover.height * _dto.getRatio());
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(cover.width + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
            } else if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                cover.width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
                cover.height = Math.round(cover.width / _dto.getRatio());
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = _coverAsyncImageView.getWidth();
        int height = _coverAsyncImageView.getHeight();
        if (_dto != null && width > 0 && height > 0 && (width != _imageWidth || height != _imageHeight)) {
            _imageWidth = width;
            _imageHeight = height;
            updateImage(width, height);
        }
    }

    /**
     * Hides the text view, keeping its place.
     */
    protected void setTextViewHidden(TextView textView, boolean hidden) {
        textView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The height of a cell's texts, in pixels: title and subtitle lines.
     */
    public static int getTextViewTotalHeight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.cellview_title_height)
                + context.getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);
    }
}
