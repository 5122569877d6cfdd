/*
 * Shows one store item as a tappable cell with a cover image and a title and subtitle. The item's
 * description types decide whether each text view is shown, how many lines the title gets and how
 * tall each view is. updateModel lays out the text views, sets their colours, writes the text and
 * names the cover for transitions. The updateImage override builds the cover URL for a given size.
 * A tap notifies an optional listener and then opens the item's detail screen with its id and
 * class.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class StoreKitCellView<DTO extends StoreKitCellViewDTO> extends BaseCellView<DTO> implements View.OnClickListener {

    protected OnSKCellViewClickListener<DTO> _onSKCellViewClickListener;

    public StoreKitCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        // The placeholder set-up is skipped in the layout editor preview, so the preview never
        // reaches the application singleton.
        if (!isInEditMode()) {
            GenericDraweeHierarchy genericDraweeHierarchy = _coverAsyncImageView.getHierarchy();
            // The placeholder is center-cropped so it fills the image area until the cover loads.
            genericDraweeHierarchy.setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(),
                    ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    @Override
    public void updateModel(DTO dto) {
        super.updateModel(dto);
        // The text views are laid out before any text is written: visibility, line count and
        // heights come from the title and subtitle types, and setTitle and setSubtitle then only
        // fill views whose type is not none.
        updateTextViewProperties();
        updateTextViewColors();
        setTitle(dto.getTitle());
        setSubtitle(dto.getSubtitle());
        setupTransitions(dto.getId());
    }

    protected void setupTransitions(String id) {
        // Transition names exist only from Lollipop, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Using the item id gives each cover its own transition name, which a shared-element
            // transition can match to a view with the same name.
            _coverAsyncImageView.setTransitionName(id);
        }
    }

    void setTitle(String title) {
        // Text is written whenever the type isn't none, an empty one too, so a reused cell does not
        // keep the text of its previous item.
        if (_dto.getTitleType() != DescriptionType.none) {
            _titleTextView.setText(title);
        }
    }

    void setSubtitle(String subtitle) {
        // Only the type none is checked here, so the text is still written when
        // updateTextViewProperties has collapsed the subtitle to give the title two lines.
        if (_dto.getSubtitleType() != DescriptionType.none) {
            _subtitleTextView.setText(subtitle);
        }
    }

    @Override
    protected void updateImage(int imageWidth, int imageHeight) {
        // Avoid that the page of store is not loaded to set the cover
        if (imageWidth != Integer.MAX_VALUE || imageHeight != Integer.MAX_VALUE) {
            // Compute the cover url
            final CoverURL coverURL = CoverManager.getInstance(getContext()).getUrlProvider().setCoverParams(_dto.getCoverParams())
                    .setSize(new Point(imageWidth, imageHeight)).getCoverURL();

            // And set the cover url in a asyncimageview
            _coverAsyncImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }

    protected void updateTextViewColors() {
        // Set colors to title and subtitle
        _titleTextView.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getPrimaryTitleColor());
        _subtitleTextView.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getPrimarySubtitleColor());
    }

    /**
     * Returns true when the subtitle ends up hidden, either because its type is none or because
     * the title takes two lines. Example: title and subtitle both typed name make titleOver2lines
     * true, so the title gets two lines, both rows' height and centered gravity, and the subtitle
     * gets zero height.
     */
    protected boolean updateTextViewProperties() {
        final boolean titleOver2lines = isTitleOver2lines(_dto.getTitleType(), _dto.getSubtitleType());

        boolean subtitleHidden = false;
        if (_dto.getSubtitleType() == DescriptionType.none || titleOver2lines) {
            subtitleHidden = true;
        }

        setTextViewHidden(_titleTextView, _dto.getTitleType() == DescriptionType.none);
        setTextViewHidden(_subtitleTextView, subtitleHidden);

        // A hidden subtitle hands its height to the title, so the text block keeps the same total
        // height. With example values 20 and 16, the title gets 36.
        int titleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_title_height);
        int subtitleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);

        if (titleOver2lines) {
            _titleTextView.setSingleLine(false);
            _titleTextView.setLines(2);
        } else {
            // Both branches set the line mode, so a reused cell does not keep the two-line set-up
            // of its previous item.
            _titleTextView.setSingleLine(true);
        }

        if (subtitleHidden) {
            _titleTextView.getLayoutParams().height = titleHeight + subtitleHeight;
            _subtitleTextView.getLayoutParams().height = 0;
            _titleTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            _titleTextView.getLayoutParams().height = titleHeight;
            _subtitleTextView.getLayoutParams().height = subtitleHeight;
            // With the subtitle shown, the title sits at the bottom of its row, directly above the
            // subtitle.
            _titleTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }


        return subtitleHidden;
    }

    /**
     * True only when both types are name; in that case the subtitle is hidden and the title takes
     * both rows.
     */
    public static boolean isTitleOver2lines(DescriptionType titleType, DescriptionType subtileType) {
        return titleType == DescriptionType.name && titleType == subtileType;
    }

    @Override
    public void onClick(View v) {
        if (_dto != null) {
            if (_onSKCellViewClickListener != null) {
                // The listener runs before the detail screen starts and cannot stop it.
                _onSKCellViewClickListener.onClick(this, _dto);
            }
            Intent itemDetailsIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
            // The item is passed by id and class under these two extra keys, so the receiving
            // activity must read the same keys.
            itemDetailsIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
            itemDetailsIntent.putExtra("EXTRA_ITEM_CLASS", _dto.getItemClass());
            getContext().startActivity(itemDetailsIntent);
        }
    }

    public interface OnSKCellViewClickListener<DTO> {

        void onClick(View v, DTO dto);
    }

    public void setOnSKCellViewClickListener(OnSKCellViewClickListener<DTO> onSKCellViewClickListener) {
        _onSKCellViewClickListener = onSKCellViewClickListener;
    }
}
