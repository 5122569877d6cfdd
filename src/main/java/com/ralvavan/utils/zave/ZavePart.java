package com.ralvavan.utils.zave;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One downloadable part of a source: its id, url and size.
 */
public class ZavePart implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;
    private String _url;
    private long _fileSize;

    private ZavePart(Map<String, ?> map) {
        _id = CollectionsUtils.optStringFromMap(map, "id", "");
        _url = CollectionsUtils.optStringFromMap(map, "url", CollectionsUtils.optStringFromMap(map, "source", ""));
        _fileSize = CollectionsUtils.optLongFromMap(map, "filesize", -1L);
    }

    /**
     * The parts listed in a source's "resources".
     */
    public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> resources) {
        List<ZavePart> parts = new ArrayList<>();
        for (HashMap<String, Object> resource : resources) {
            parts.add(new ZavePart(resource));
        }
        return parts;
    }

    /**
     * The part made of the source itself.
     */
    public static ZavePart createFirstZavePart(Map<String, Object> source) {
        return new ZavePart(source);
    }
}
