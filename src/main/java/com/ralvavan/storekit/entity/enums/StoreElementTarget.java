package com.ralvavan.storekit.entity.enums;

/**
 * Where a web element's page opens: in the element itself, or outside it.
 */
public enum StoreElementTarget {
    _self,
    _blank
}
