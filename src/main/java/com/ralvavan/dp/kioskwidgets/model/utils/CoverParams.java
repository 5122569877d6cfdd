/*
 * Value object for a cover request whose equality and hash cover both the id list and the version,
 * so two requests match only when both agree.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import java.util.List;

/**
 * What a cover image is asked for: its image ids and the version of the item they belong to.
 */
public class CoverParams {

    protected final List<String> _coverIds;
    protected final int _version;

    public CoverParams(List<String> coverIds) {
        // Without a version, 0 is used.
        this(coverIds, 0);
    }

    public CoverParams(List<String> coverIds, int version) {
        _coverIds = coverIds;
        _version = version;
    }

    public List<String> getCoverIds() {
        return _coverIds;
    }

    public int getVersion() {
        return _version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoverParams that = (CoverParams) o;
        // Lists compare element by element in order, and two null lists count as equal.
        return _version == that._version && (_coverIds != null ? _coverIds.equals(that._coverIds) : that._coverIds == null);
    }

    @Override
    public int hashCode() {
        // For a null list and version 3 the hash is 31 * 0 + 3 = 3.
        return 31 * (_coverIds != null ? _coverIds.hashCode() : 0) + _version;
    }
}
