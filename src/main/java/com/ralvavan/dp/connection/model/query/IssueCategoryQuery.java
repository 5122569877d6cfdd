package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionGlobals;

/**
 * Entry point to request issues of a category.
 * <p/>
 * Categories are never populated with their parents in this query.
 */
public class IssueCategoryQuery extends CategoryQuery {

    private IssueCategoryQuery() {
        super();
    }

    private IssueCategoryQuery(final Builder builder) {
        super(builder);
    }

    /**
     * Usual use-case : Builder 'All' issues
     */
    public static class Builder extends CategoryQuery.InternalBuilder<Builder, IssueCategoryQuery> {

        /**
         * @param categoryId the identifier of the category
         */
        public Builder(final String categoryId) {
            super(categoryId, ConnectionGlobals.CategoryItemsType.ISSUE);
            // Calls the parent setter directly because the override below always throws; false
            // matches the default anyway.
            super.setFetchCategories(false);
        }

        @Override
        protected IssueCategoryQuery create(final Builder builder) {
            return new IssueCategoryQuery(builder);
        }

        /**
         * Set whether or not to populate the category objects with their parents.
         * Care, you cannot set it for an {@link IssueCategoryQuery}.
         *
         * @param fetchCategories ignored (not possible from {@link IssueCategoryQuery.Builder})
         * @throws java.lang.UnsupportedOperationException always.
         */
        @Override
        public Builder setFetchCategories(final boolean fetchCategories) {
            // Also thrown when called through a CategoryQuery.InternalBuilder reference, since the
            // method is overridden.
            throw new UnsupportedOperationException("You cannot fetch categories from IssueCategoryQuery");
        }
    }
}
