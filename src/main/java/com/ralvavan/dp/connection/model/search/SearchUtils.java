package com.ralvavan.dp.connection.model.search;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for the search answers.
 */
public class SearchUtils {

    /**
     * The object's entries as text; empty when the object is null.
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
