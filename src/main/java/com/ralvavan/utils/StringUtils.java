package com.ralvavan.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The items' text (String.valueOf, so null gives "null") joined with the separator.
     */
    public static String join(Object[] items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * The value under key as text, or null when it is absent or JSON null.
     */
    public static String optString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }
}
