package com.ralvavan.storekit.entity.enums;

/**
 * What a store element's reference(s) point at.
 */
public enum StoreElementType {
    STORE_MODEL(100),
    SUBSCRIPTION(101),
    HTML_WEB(102),
    VIDEO(103),
    CATEGORY(104),
    ISSUE(105),
    TITLE(106);

    private final int _typeCode;

    StoreElementType(int typeCode) {
        _typeCode = typeCode;
    }

    /**
     * The code of this type, used as a view type.
     */
    public int getTypeCode() {
        return _typeCode;
    }
}
