package com.ralvavan.dp.kioskkit.model.enums;

/**
 * What a category holds.
 */
public enum CategoryTypeOfItems {
    ISSUE,
    TITLE,
    CATEGORY
}
