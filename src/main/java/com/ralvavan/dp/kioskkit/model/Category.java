/*
 * Builds a store category from a key-value map, reading each field with an explicit default. The
 * image-id lists and metadata are read through ModelMaps helpers. Plain getters then expose the
 * values, and they return the stored references themselves rather than copies.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A category of the store, holding issues, titles or subcategories.
 */
public class Category {

    protected String _id;
    protected String _name;
    protected String _description;
    protected String _parentId;
    protected CategoryTypeOfItems _typeOfItems;
    protected List<String> _imagesIds;
    protected List<String> _headerImagesIds;
    protected HashMap<String, Object> _metaDatas;

    public Category(Map<String, Object> map) {
        // For id, name, description and parentId the default passed is null, so any of these can
        // be null after construction.
        _id = CollectionsUtils.optStringFromMap(map, "id", null);
        _name = CollectionsUtils.optStringFromMap(map, "name", null);
        _description = CollectionsUtils.optStringFromMap(map, "description", null);
        _parentId = CollectionsUtils.optStringFromMap(map, "parentId", null);
        // Enum valueOf throws IllegalArgumentException when the string matches no
        // CategoryTypeOfItems constant name exactly, with case counted. That ends construction.
        // The default passed for this key is "ISSUE".
        _typeOfItems = CategoryTypeOfItems.valueOf(CollectionsUtils.optStringFromMap(map, "typeOfItems", "ISSUE"));
        _imagesIds = ModelMaps.strings(map, "imagesIds");
        _headerImagesIds = ModelMaps.strings(map, "headerImagesIds");
        _metaDatas = ModelMaps.map(map, "metaDatas");
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * The id of the category holding this one, or null for a root category.
     */
    public String getParentId() {
        return _parentId;
    }

    public CategoryTypeOfItems getTypeOfItems() {
        return _typeOfItems;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes ids changes this category.
     */
    public List<String> getImagesIds() {
        return _imagesIds;
    }

    public List<String> getHeaderImagesIds() {
        return _headerImagesIds;
    }

    /**
     * Returns the stored map itself, so a change made by a caller is visible to every holder of
     * this category.
     */
    public HashMap<String, Object> getMetaDatas() {
        return _metaDatas;
    }
}
