package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * A piece of user data kept on the server, such as a reading history entry (key: the issue id).
 */
public class RemoteUserData {

    private final String _key;

    public RemoteUserData(Map<String, Object> map) {
        _key = CollectionsUtils.optStringFromMap(map, "key", null);
    }

    public String getKey() {
        return _key;
    }
}
