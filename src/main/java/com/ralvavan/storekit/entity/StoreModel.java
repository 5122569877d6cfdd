/*
 * Builds a store page from its JSON: it reads the id and display name, turns each entry of
 * storeElements into an element through StoreElement.create with this model as the owner, then
 * sorts the elements by ascending getOrder. Missing keys give empty strings from optString.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A store model (a store page such as the home): its elements, sorted by their order.
 */
public class StoreModel {

    protected String _id;
    protected String _displayName;
    protected List<StoreElementInterface> _storeElements = new ArrayList<>();

    public StoreModel(JSONObject json) {
        _id = json.optString("id");
        _displayName = json.optString("displayName");
        JSONArray elements = json.optJSONArray("storeElements");
        // A missing or non-array storeElements gives null from optJSONArray, which the loop
        // condition checks, so the model ends up with an empty list.
        for (int i = 0; elements != null && i < elements.length(); i++) {
            _storeElements.add(StoreElement.create(elements.optJSONObject(i), this));
        }
        Collections.sort(_storeElements, new Comparator<StoreElementInterface>() {
            @Override
            public int compare(StoreElementInterface first, StoreElementInterface second) {
                // Ascending order: orders 3 and 1 give 2, so the second element comes first.
                // Collections.sort is stable, so elements with equal orders keep their JSON order.
                return first.getOrder() - second.getOrder();
            }
        });
    }

    public String getId() {
        return _id;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public List<StoreElementInterface> getStoreElements() {
        // Returns the live list, not a copy, so callers that change it change the model.
        return _storeElements;
    }
}
