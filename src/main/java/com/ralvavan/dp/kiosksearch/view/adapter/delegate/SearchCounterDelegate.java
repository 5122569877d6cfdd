/*
 * Renders a SearchCounterItem as a count phrase followed by the quoted query, with the count
 * digits and the query tinted in the primary dark color. The layout resource id serves as the view
 * type, handles selects items by class, and the private holder builds the spanned text on each
 * bind.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchCounterItem;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * Adapter delegates for {@link SearchCounterItem}.
 */

public class SearchCounterDelegate implements AdapterDelegate<DisplayableItem> {

    @Override
    public int getViewType() {
        return R.layout.search_counter_item;
    }

    @Override
    public boolean handles(List<DisplayableItem> items, int position) {
        return items.get(position) instanceof SearchCounterItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false lets RecyclerView attach the view itself while still
        // applying the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(getViewType(), parent, false);

        return new SearchCounterHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull List<DisplayableItem> items, @NonNull RecyclerView.ViewHolder holder, int position) {
        ((SearchCounterHolder)holder).bindModel((SearchCounterItem)items.get(position), position);
    }

    private class SearchCounterHolder extends RecyclerView.ViewHolder {

        private TextView _textView;

        private SearchCounterHolder(View itemView) {
            super(itemView);
            _textView = itemView.findViewById(R.id.search_counter_textview);
        }

        private void bindModel(SearchCounterItem model, int position) {
            // Only position 0 gets the white border, and every later row gets grey, unlike the
            // even/odd striping of the other delegates.
            itemView.setBackgroundResource(position == 0 ? R.drawable.search_border_white : R.drawable.search_border_grey);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Resources res = itemView.getContext().getResources();
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            String main = res.getQuantityString(model.getResultResId(), model.getCount(), model.getCount());

            // The tint covers as many leading characters as the count has digits, so it assumes
            // the phrase starts with the number. For example, count 12 with the phrase "12
            // results" tints "12".
            builder.append(color(main, 0, String.valueOf(model.getCount()).length()))
                    .append(" \"")
                    .append(color(model.getQuery()))
                    .append("\"");

            _textView.setText(builder);
        }

        private SpannableString color(String string) {
            return color(string, 0, string.length());
        }

        private SpannableString color(String string, int from, int to) {
            SpannableString res = new SpannableString(string);
            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the color,
            // but text appended at its end does not.
            res.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.app_solid_primary_dark_color)), from, to, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return res;
        }
    }
}
