package com.ralvavan.utils;

import org.json.JSONObject;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The items' text (String.valueOf, so null gives "null") joined with the separator.
     */
    public static String join(Object[] items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(String.valueOf(items[i]));
        }
        return builder.toString();
    }

    /**
     * The value under key as text, or null when it is absent or JSON null.
     */
    public static String optString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }
}
