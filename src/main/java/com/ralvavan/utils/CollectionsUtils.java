/*
 * Reads values from string-keyed maps with a fallback. Each opt method treats a null map, a
 * missing key or a value of an unusable type as absent and returns the default. The number and
 * boolean readers also accept the value as text. sortMap orders a map's entries by value.
 */
package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads typed values from the maps the server's JSON is turned into, with a default.
 */
public class CollectionsUtils {

    public static String optStringFromMap(Map<String, ?> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        // Any non-null value becomes text through toString, so a number 5 gives "5".
        return value == null ? defaultValue : value.toString();
    }

    public static boolean optBooleanFromMap(Map<String, ?> map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A string is parsed rather than defaulted: "TRUE" gives true, and any other text, such as
        // "yes", gives false.
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    public static int optIntFromMap(Map<String, ?> map, String key, int defaultValue) {
        // Values outside the int range are narrowed to their low 32 bits.
        return (int) optLongFromMap(map, key, defaultValue);
    }

    public static long optLongFromMap(Map<String, ?> map, String key, long defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text goes through double parsing, so "3.9" gives 3; text that is not a number gives
            // the default.
            return value instanceof String ? (long) Double.parseDouble((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Object> optListFromMap(Map<String, ?> map, String key, List<Object> defaultValue) {
        Object value = map == null ? null : map.get(key);
        // The stored list itself is returned, not a copy.
        return value instanceof List ? (List<Object>) value : defaultValue;
    }

    /**
     * The list under key, with each map element copied into a HashMap; other elements are skipped.
     */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> optHashMapListFromMap(Map<String, ?> map, String key, List<HashMap<String, Object>> defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (!(value instanceof List)) {
            return defaultValue;
        }
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (Object item : (List<Object>) value) {
            if (item instanceof Map) {
                // Each map is copied shallowly: the returned maps can change without touching the
                // source maps, but nested values are shared.
                list.add(new HashMap<>((Map<String, Object>) item));
            }
        }
        return list;
    }

    /**
     * A copy ordered by value, greatest first: with date values that sort as text, the newest first.
     */
    public static Map<String, String> sortMap(Map<String, String> map) {
        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Values are compared as strings in reverse, so "2" comes before "10", and they
                // must not be null. The sort is stable, so equal values keep the source map's
                // order.
                return o2.getValue().compareTo(o1.getValue());
            }
        });
        Map<String, String> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
