/*
 * A one-constant enum that serves as a Comparator of categories.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Category;

import java.util.Comparator;

/**
 * The orders of categories.
 */
public enum CategoryComparator implements Comparator<Category> {

    /**
     * By name, ignoring case.
     */
    NAME_SORT {
        @Override
        public int compare(Category category1, Category category2) {
            // String.valueOf turns a null name into "null", so that category sorts as if it had
            // that name instead of throwing.
            return String.valueOf(category1.getName()).compareToIgnoreCase(String.valueOf(category2.getName()));
        }
    }
}
