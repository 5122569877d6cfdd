/*
 * Builds a title from a parsed server map, with a default for each missing field: null strings,
 * version 0, and empty category and metadata collections. The fields are protected and not final,
 * so subclasses can set them.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A title (a magazine or a newspaper); its id is its bundle id.
 */
public class Title {

    protected String _id;
    protected String _name;
    protected String _iconId;
    protected int _version;
    protected List<String> _categoryIds;
    protected HashMap<String, Object> _metaDatas;

    public Title(Map<String, Object> map) {
        _id = CollectionsUtils.optStringFromMap(map, "id", null);
        _name = CollectionsUtils.optStringFromMap(map, "name", null);
        _iconId = CollectionsUtils.optStringFromMap(map, "iconId", null);
        _version = CollectionsUtils.optIntFromMap(map, "version", 0);
        // Never null after construction: ModelMaps returns new empty collections for missing keys.
        _categoryIds = ModelMaps.strings(map, "categoryIds");
        _metaDatas = ModelMaps.map(map, "metaDatas");
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getIconId() {
        return _iconId;
    }

    public int getVersion() {
        return _version;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this title.
     */
    public List<String> getCategoryIds() {
        return _categoryIds;
    }

    /**
     * Returns the stored map itself, so a caller's changes alter this title.
     */
    public HashMap<String, Object> getMetaDatas() {
        return _metaDatas;
    }
}
