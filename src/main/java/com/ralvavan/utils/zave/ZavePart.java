package com.ralvavan.utils.zave;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One downloadable part of a source.
 */
public class ZavePart implements Serializable {

    private static final long serialVersionUID = 1L;

    private ZavePart() {
    }

    /**
     * The parts listed in a source's "resources".
     */
    public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> resources) {
        List<ZavePart> parts = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            parts.add(new ZavePart());
        }
        return parts;
    }

    /**
     * The part made of the source itself.
     */
    public static ZavePart createFirstZavePart(Map<String, Object> source) {
        return new ZavePart();
    }
}
