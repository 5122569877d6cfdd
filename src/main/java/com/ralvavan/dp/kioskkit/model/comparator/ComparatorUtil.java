/*
 * Turns a criteria into a ready Comparator.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Category;

import java.util.Collections;
import java.util.Comparator;

/**
 * Makes the comparator of a criteria.
 */
public class ComparatorUtil {

    public static Comparator<Category> getComparator(ComparatorCriteria criteria) {
        // A descending criteria wraps the comparator in Collections.reverseOrder, so NAME_SORT
        // then puts "b" before "a".
        return criteria.isAscending() ? criteria.getComparator() : Collections.reverseOrder(criteria.getComparator());
    }
}
