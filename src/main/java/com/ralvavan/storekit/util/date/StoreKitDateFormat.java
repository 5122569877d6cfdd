package com.ralvavan.storekit.util.date;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Date texts of the store.
 */
public class StoreKitDateFormat {

    /**
     * A publication date as day, month and year in the user's locale; "" for no date.
     */
    public static String customFormat(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
