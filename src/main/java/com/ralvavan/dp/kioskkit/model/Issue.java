/*
 * Models an issue in one of two ways. The first builds it from a parsed key-value map, giving each
 * field a default and turning every entry of the sources list into a Source tied to the
 * application id and this issue's id. The second copies an existing Issue field by field. The copy
 * shares the lists, the metadata map, the sources and the Date with the original, so a change made
 * through one is seen through the other.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An issue of a title, with its sources. Subclasses wrap one with the copy constructor.
 */
public class Issue {

    protected String _id;
    protected String _name;
    protected String _titleBundleId;
    protected String _titleName;
    protected Date _publicationDate;
    protected String _price;
    protected boolean _acquired;
    protected boolean _restrictedAccess;
    protected int _version;
    protected List<String> _coverIdList;
    protected List<String> _categoryIds;
    protected HashMap<String, Object> _metaDatas;
    /**
     * Each Source here was built with the application id and this issue's id.
     */
    protected List<Source> _sources;

    /**
     * From the server's JSON (API.md "Issue"); the application id goes into the sources' hashes.
     */
    public Issue(Map<String, Object> map, String applicationId) {
        _id = CollectionsUtils.optStringFromMap(map, "id", null);
        _name = CollectionsUtils.optStringFromMap(map, "name", null);
        _titleBundleId = CollectionsUtils.optStringFromMap(map, "titleBundleId", null);
        _titleName = CollectionsUtils.optStringFromMap(map, "titleName", null);
        // The value is taken as milliseconds since the epoch. A missing publicationDate falls back
        // to 0, which gives a Date at the epoch instant rather than null, so a null check cannot
        // detect the absence.
        _publicationDate = new Date(CollectionsUtils.optLongFromMap(map, "publicationDate", 0));
        _price = CollectionsUtils.optStringFromMap(map, "price", null);
        // The acquired and restrictedAccess flags default to false, and version defaults to 0.
        _acquired = CollectionsUtils.optBooleanFromMap(map, "acquired", false);
        _restrictedAccess = CollectionsUtils.optBooleanFromMap(map, "restrictedAccess", false);
        _version = CollectionsUtils.optIntFromMap(map, "version", 0);
        _coverIdList = ModelMaps.strings(map, "coverIdList");
        _categoryIds = ModelMaps.strings(map, "categoryIds");
        _metaDatas = ModelMaps.map(map, "metaDatas");
        // _id is assigned before this loop, so each Source receives this issue's id. Moving the
        // loop above that assignment would hand every Source a null issue id.
        _sources = new ArrayList<>();
        // An empty list is passed as the default, so a missing sources key leaves _sources empty
        // rather than null.
        for (HashMap<String, Object> source : CollectionsUtils.optHashMapListFromMap(map, "sources", new ArrayList<HashMap<String, Object>>())) {
            _sources.add(new Source(source, applicationId, _id));
        }
    }

    /**
     * Shallow copy: the Date, both id lists, the metadata map and the sources list are the same
     * objects as in the given issue. Passing null throws NullPointerException at the first field
     * read.
     */
    public Issue(Issue issue) {
        _id = issue._id;
        _name = issue._name;
        _titleBundleId = issue._titleBundleId;
        _titleName = issue._titleName;
        _publicationDate = issue._publicationDate;
        _price = issue._price;
        _acquired = issue._acquired;
        _restrictedAccess = issue._restrictedAccess;
        _version = issue._version;
        _coverIdList = issue._coverIdList;
        _categoryIds = issue._categoryIds;
        _metaDatas = issue._metaDatas;
        _sources = issue._sources;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    public String getTitleName() {
        return _titleName;
    }

    /**
     * Returns the stored Date itself. Calling setTime on it changes this issue and any Issue
     * copied from it.
     */
    public Date getPublicationDate() {
        return _publicationDate;
    }

    /**
     * The price as the store shows it, or null for a free issue.
     */
    public String getPrice() {
        return _price;
    }

    public boolean isAcquired() {
        return _acquired;
    }

    public boolean isRestrictedAccess() {
        return _restrictedAccess;
    }

    public int getVersion() {
        return _version;
    }

    public List<String> getCoverIdList() {
        return _coverIdList;
    }

    public List<String> getCategoryIds() {
        return _categoryIds;
    }

    public HashMap<String, Object> getMetaDatas() {
        return _metaDatas;
    }

    /**
     * Returns the stored list itself, so adding or removing a Source changes this issue and any
     * copy sharing the list.
     */
    public List<Source> getSources() {
        return _sources;
    }
}
