/*
 * Adds a free-text search request to the base Query and refuses a query whose limit is not
 * positive. The Builder stores the request in its own blank SearchQuery and returns itself cast to
 * T, which holds only when a subclass builder names itself as T, as SearchPageQuery.Builder does.
 */
package com.ralvavan.dp.connection.model.query.search;

import com.ralvavan.dp.connection.model.query.Query;

/**
 * Search query implementation.
 */
public class SearchQuery extends Query {

    private String _searchRequest;

    /**
     * Default constructor, use Builder to create instances instead.
     */
    protected SearchQuery() {
    }

    protected SearchQuery(Builder builder) {
        super(builder);
        _searchRequest = builder._request._searchRequest;
        // _limit is inherited and is read after super(builder) has run; zero or a negative value
        // aborts construction with a RuntimeException.
        if (_limit <= 0) {
            throw new RuntimeException("limit must be > 0");
        }
    }

    public String getSearchRequest() {
        return _searchRequest;
    }

    public static abstract class Builder<T extends Builder<T, Q>, Q extends Query> extends Query.Builder<T, Q> {
        private SearchQuery _request = new SearchQuery();

        protected Builder() {
        }

        public T setSearchRequest(final String searchRequest) {
            _request._searchRequest = searchRequest;
            return (T)this;
        }
    }
}
