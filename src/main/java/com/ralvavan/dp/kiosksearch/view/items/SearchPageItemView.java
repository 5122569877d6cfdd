/*
 * Renders one page hit from a search. updateModel turns up to two text snippets of the hit into
 * one styled text, and the next measure pass loads the page thumbnail at the image view's measured
 * size. Highlighted terms arrive wrapped in em tags: addSpan makes each tagged run bold and
 * coloured, then filter strips the tags while the builder shifts the spans with the text. The
 * _needUpdate flag is set by updateModel and cleared by onMeasure, so each bound model triggers
 * one image request.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchPageItem;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Specific view for Search Page Item
 */
public class SearchPageItemView extends RelativeLayout
{

    /**
     * Matches one em-tagged run. Group 2 takes at least one character, up to the first closing
     * tag, so "<em>a</em> and <em>b</em>" gives two separate matches, not one spanning both.
     */
    private static final String REGEX = "(<em>)((.(?!<\\/em>))*.)(<\\/em>)";
    /**
     * Group 1 is the whole tag, opening or closing, and is what filter deletes.
     */
    private static final String REGEX_EM = "(<em>|<\\/em>)";
    private static final String ELLIPSIS = "\u2026";
    private static final String SPACE = " ";

    private TextView _lines;
    private CacheSimpleDraweeView _drawee;

    private SearchPagesResponse.Hit _model;
    private boolean _needUpdate = true;

    public SearchPageItemView(Context context)
    {
        super(context);
    }

    public SearchPageItemView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchPageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // To have a clear class, all find view are inside this method
        // Only for real life
        if (!isInEditMode())
        {
            _drawee = findViewById(R.id.search_page_image);
            _lines = findViewById(R.id.search_page_lines);

            ViewCompat.setElevation(_drawee, Pixels.convertDipsToPixels(5));

            // Only for real life
            if (!isInEditMode())
            {
                Drawable placeholder = VectorDrawableCompat.create(getContext().getResources(), R.drawable.ic_search_placeholder, getContext().getTheme());
                _drawee.getHierarchy().setPlaceholderImage(placeholder != null ? new ScaleTypeDrawable(placeholder, ScalingUtils.ScaleType.FIT_CENTER) : null);
            }
        }
    }

    public void updateModel(SearchPageItem model)
    {
        _needUpdate = true;
        _model = model.getHit();

        // Text
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

        Iterator<String> iterator = model.getHit().getLines().iterator();
        int index = 0;
        // At most two snippets are used, each opened by an ellipsis and a space. With snippets A,
        // B and C the text becomes "… A", a newline, then "… B…"; with none it stays empty.
        while (iterator.hasNext() && index < 2)
        {
            strBuilder.append(ELLIPSIS).append(SPACE);
            SpannableString spannableString = new SpannableString(iterator.next());

            // Spans go on while the tags are still present, because the regex finds runs by their
            // tags; each span covers the tags too.
            addSpan(spannableString, REGEX);

            strBuilder.append(spannableString);

            // Removing the tags after appending makes the builder shrink the spans to the
            // highlighted words, e.g. a bold "<em>cat</em>" ends as a bold "cat". Earlier snippets
            // have no tags left, so only the new one changes.
            filter(strBuilder, REGEX_EM);

            // The last line shown closes with an ellipsis, also when more lines were left out.
            if (!iterator.hasNext() || index == 1)
                strBuilder.append(ELLIPSIS);
            else
                strBuilder.append("\n");
            index++;
        }

        _lines.setText(strBuilder);
    }

    /**
     * Highlights every match of the regex in bold with the primary dark color.
     */
    public void addSpan(SpannableString str, String regex)
    {

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find())
        {
            // INCLUSIVE_EXCLUSIVE lets text inserted at the run's start join the span, but not
            // text inserted at its end.
            str.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_solid_primary_dark_color)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * Removes every occurrence of the regex's first group, keeping existing spans.
     */
    public void filter(SpannableStringBuilder str, String regex)
    {

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find())
        {
            // Deleting group 1 shortens the text, so the matcher is reset on the changed builder
            // and searches again from the start; each loop removes one tag until none remain.
            str.replace(matcher.start(1), matcher.end(1), "");
            matcher.reset(str);
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The flag stops every later layout pass from reloading the image. A zero width means the
        // image view is not sized yet, so the request waits for a later pass.
        if (!isInEditMode() && _needUpdate && _drawee.getMeasuredWidth() > 0)
        {
            _needUpdate = false;
            updateImage(_drawee.getMeasuredWidth(), _drawee.getMeasuredHeight());
        }
    }

    private void updateImage(int w, int h)
    {
        // A hit without thumbnail ids clears the image view with null URLs instead of requesting a
        // cover.
        if (_model.getThumbnailIdList().size() > 0)
        {
            CoverURL coverURL = CoverManager.getInstance(getContext()).getUrlProvider().setCoverParams(new CoverParams(_model.getThumbnailIdList())).setSize(new Point(w, h)).getCoverURL();
            _drawee.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
        else
        {
            _drawee.setImageUrl(null, null);
        }
    }


}
