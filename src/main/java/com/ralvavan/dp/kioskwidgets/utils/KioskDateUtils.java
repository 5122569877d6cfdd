package com.ralvavan.dp.kioskwidgets.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates kept as text: UTC, to the millisecond, in a form that sorts like the dates it holds.
 */
public class KioskDateUtils {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat getFormat() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String getStringFromDate(Date date) {
        return getFormat().format(date);
    }

    /**
     * True only for a String in the form that getStringFromDate gives.
     */
    public static boolean isDate(Object value) {
        if (!(value instanceof String) || ((String) value).length() != FORMAT.length() - 4) {
            return false;
        }
        try {
            getFormat().parse((String) value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
