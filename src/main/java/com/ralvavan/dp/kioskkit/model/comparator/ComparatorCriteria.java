/*
 * Pairs a category comparator with a direction; ComparatorUtil reads both to build the final
 * Comparator.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

/**
 * An order of categories and its direction.
 */
public class ComparatorCriteria {

    private final CategoryComparator _comparator;
    /**
     * False makes ComparatorUtil reverse the comparator's order.
     */
    private final boolean _ascending;

    public ComparatorCriteria(CategoryComparator comparator, boolean ascending) {
        _comparator = comparator;
        _ascending = ascending;
    }

    public CategoryComparator getComparator() {
        return _comparator;
    }

    public boolean isAscending() {
        return _ascending;
    }
}
