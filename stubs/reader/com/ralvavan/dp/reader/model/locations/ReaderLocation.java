// Stand-in for the reader engine (a renderer that is not rebuilt here; see README.md).
package com.ralvavan.dp.reader.model.locations;

import java.io.Serializable;

/**
 * A place in a document: its kind, the place itself (page number, anchor…) and the reader id.
 */
public class ReaderLocation implements Serializable {

    /**
     * Kinds of place; a deep link's locationType is the index in this list.
     */
    public enum LocationType {PAGE, SPREAD, SCENE, ELEMENT, ANCHOR, SECTION, ARTICLE}

    private final LocationType _locationType;
    private String _location;
    private String _readerId;

    private ReaderLocation(LocationType locationType) {
        _locationType = locationType;
    }

    /**
     * A location of the kind whose index is given as text; an unknown index gives no kind.
     */
    public static ReaderLocation createReaderLocationFromInteger(String locationType) {
        LocationType type = null;
        try {
            int index = Integer.parseInt(locationType.trim());
            if (index >= 0 && index < LocationType.values().length) {
                type = LocationType.values()[index];
            }
        } catch (NumberFormatException e) {
            type = null;
        }
        return new ReaderLocation(type);
    }

    public LocationType getLocationType() {
        return _locationType;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(String location) {
        _location = location;
    }

    public void setReaderId(String readerId) {
        _readerId = readerId;
    }
}
