/*
 * A search over issues with no fields beyond SearchQuery. Its Builder only implements create,
 * which makes a SearchIssueQuery from the builder.
 */
package com.ralvavan.dp.connection.model.query.search;

/**
 * A search over the issues of the catalogue.
 */
public class SearchIssueQuery extends SearchQuery {

    protected SearchIssueQuery(Builder builder) {
        super(builder);
    }

    public static class Builder extends SearchQuery.Builder<Builder, SearchIssueQuery> {

        @Override
        protected SearchIssueQuery create(final Builder builder) {
            return new SearchIssueQuery(builder);
        }
    }
}
