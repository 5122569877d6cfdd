/*
 * Turns loosely typed values of a parsed server map into typed collections. Each call returns a
 * new list or map, empty when nothing usable is found.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the values of the models from the maps the server's JSON is turned into.
 */
final class ModelMaps {

    private ModelMaps() {
    }

    /**
     * Each element becomes String.valueOf of itself, so the number 3 gives "3" and a null element
     * gives "null".
     */
    static List<String> strings(Map<String, Object> map, String key) {
        List<String> strings = new ArrayList<>();
        for (Object item : CollectionsUtils.optListFromMap(map, key, new ArrayList<>())) {
            strings.add(String.valueOf(item));
        }
        return strings;
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> map(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // A Map value is copied into a new HashMap, so edits to the result leave the parsed map
        // alone; a missing or non-map value gives an empty map.
        return value instanceof Map ? new HashMap<>((Map<String, Object>) value) : new HashMap<String, Object>();
    }
}
