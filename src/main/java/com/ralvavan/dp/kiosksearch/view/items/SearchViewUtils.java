/*
 * Fills the three text lines of an issue row. Two integer resources, read through DescriptionType,
 * choose what the first and third lines show.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;

import java.util.Date;

class SearchViewUtils
{
    static void setLines(String name, String titleName, long publicationDateMilli, TextView line1, TextView line2, TextView line3)
    {
        Context context = line1.getContext();

        DescriptionType firstLine = DescriptionType.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
        DescriptionType secLine = DescriptionType.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));

        // The first line shows the name or the formatted date; any other type hides it.
        if (firstLine == DescriptionType.name)
            line1.setText(name);
        else if (firstLine == DescriptionType.date)
            line1.setText(getDate(context, publicationDateMilli));
        else
            line1.setVisibility(View.GONE);

        // The title name is set, but this line is hidden in every case.
        line2.setText(titleName);
        line2.setVisibility(View.GONE);

        // The name goes on the third line only if the first line does not already show it. The
        // date can appear on both lines when both types are date.
        if (secLine == DescriptionType.name && firstLine != DescriptionType.name)
            line3.setText(name);
        else if (secLine == DescriptionType.date)
            line3.setText(getDate(context, publicationDateMilli));
        else
            line3.setVisibility(View.GONE);
    }

    /**
     * Expects milliseconds since the epoch, as java.util.Date does.
     */
    static String getDate(Context context, long publicationDate)
    {
        return StoreKitDateFormat.customFormat(context, new Date(publicationDate));
    }
}
