package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionGlobals;

/**
 * Entry point to request items of a category.
 * Queries should be built using subclasses of {@link CategoryQuery.InternalBuilder} ({@link CategoryQuery.Builder} or {@link IssueCategoryQuery.Builder})
 * <p/>
 * In this query, you can filter the items of the category and choose to populate the category info with its parents.
 */
public class CategoryQuery extends QueryIssueFilter {

    /**
     * Identifier of the category
     */
    private String _categoryId;

    /**
     * Type of items to get from the category
     */
    private ConnectionGlobals.CategoryItemsType _categoryItemsType = ConnectionGlobals.CategoryItemsType.ALL;

    /**
     * To populate or not the category object with its parents
     */
    private boolean _fetchCategories = false;

    /**
     * Used by InternalBuilder to hold the category settings until build.
     */
    protected CategoryQuery() {
        super();
    }

    /**
     * Category values come from the builder's own holder, while the super constructors copy limit,
     * offset and filters from theirs.
     */
    protected CategoryQuery(final InternalBuilder builder) {
        super(builder);
        _categoryId = builder._categoryQuery._categoryId;
        _categoryItemsType = builder._categoryQuery._categoryItemsType;
        _fetchCategories = builder._categoryQuery._fetchCategories;
    }

    /**
     * Method used to get the parent category id
     */
    public String getCategoryId() {
        return _categoryId;
    }

    /**
     * Method to know if it populate category or not.
     *
     * @return true if you want populate category, false otherwise.
     */
    public boolean fetchCategories() {
        return _fetchCategories;
    }

    /**
     * Get the filter type of the list of issue of this category.
     *
     * @return the filter expected type.
     */
    public ConnectionGlobals.CategoryItemsType getCategoryItemsType() {
        return _categoryItemsType;
    }

    /**
     * Usual use-case : Builder 'All' categories
     */
    public static class Builder extends InternalBuilder<Builder, CategoryQuery> {

        /**
         * @param categoryId        the identifier of the category
         * @param categoryItemsType the type of items present in this category, issues, news, brands, etc.
         */
        public Builder(final String categoryId, final ConnectionGlobals.CategoryItemsType categoryItemsType) {
            super(categoryId, categoryItemsType);
        }

        @Override
        protected CategoryQuery create(final Builder builder) {
            return new CategoryQuery(builder);
        }
    }

    /**
     * Each builder level keeps its own holder: Query.Builder for limit and offset,
     * QueryIssueFilter.Builder for filters, this class for category settings. T is the concrete
     * builder, so setters return it for chaining.
     */
    public static abstract class InternalBuilder<T extends InternalBuilder<T, Q>, Q extends Query> extends QueryIssueFilter.Builder<T, Q> {

        CategoryQuery _categoryQuery;

        /**
         * @param categoryId        the identifier of the category
         * @param categoryItemsType the type of items present in this category, issues, news, brands, etc.
         */
        public InternalBuilder(final String categoryId, final ConnectionGlobals.CategoryItemsType categoryItemsType) {
            super();
            // The category id and items type are stored as given; neither is checked for null.
            _categoryQuery = new CategoryQuery();
            _categoryQuery._categoryItemsType = categoryItemsType;
            _categoryQuery._categoryId = categoryId;
        }

        /**
         * Set whether or not to populate the category objects with their parents.
         *
         * @param fetchCategories true if you want fetch the categories to have a more precise object, false otherwise.
         * @return the current builder.
         */
        public T setFetchCategories(final boolean fetchCategories) {
            _categoryQuery._fetchCategories = fetchCategories;
            // The cast holds because each subclass declares itself as T.
            return (T) this;
        }
    }

}
