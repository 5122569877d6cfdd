package com.ralvavan.storekit.entity.enums;

/**
 * How a store element is drawn.
 */
public enum StoreElementRender {
    Banner(10),
    List(11),
    Grid(12),
    Card(13),
    Subscription(14);

    private final int _typeCode;

    StoreElementRender(int typeCode) {
        _typeCode = typeCode;
    }

    /**
     * The code of this render, used as a view type.
     */
    public int getTypeCode() {
        return _typeCode;
    }
}
