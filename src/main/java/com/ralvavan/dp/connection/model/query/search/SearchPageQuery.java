/*
 * Describes a search query that also carries an issue id, a zave id, a reader id and a per-line
 * character count, built through a fluent Builder. Each setter writes into a blank SearchPageQuery
 * held by the builder, separate from the record the parent builder keeps for the search request.
 * create hands the builder to the constructor, which copies the four values across.
 */
package com.ralvavan.dp.connection.model.query.search;

/**
 * Search Page query implementation.
 */
public class SearchPageQuery extends SearchQuery {

    private String _issueId;
    private String _zaveId;
    private String _readerId;
    private int _numCharsLine;

    protected SearchPageQuery() {
    }

    /**
     * super(builder) runs first and throws when the limit is not positive, so nothing is copied
     * for an invalid query; a line count that was never set stays 0.
     */
    protected SearchPageQuery(Builder builder) {
        super(builder);
        _issueId = builder._request._issueId;
        _zaveId = builder._request._zaveId;
        _readerId = builder._request._readerId;
        _numCharsLine = builder._request._numCharsLine;
    }

    public String getIssueId() {
        return _issueId;
    }

    public String getZaveId() {
        return _zaveId;
    }

    public String getReaderId() {
        return _readerId;
    }

    public int getNumCharsLine() {
        return _numCharsLine;
    }

    public static class Builder extends SearchQuery.Builder<Builder, SearchPageQuery> {
        private SearchPageQuery _request = new SearchPageQuery();

        public Builder setIssueId(final String issueId) {
            _request._issueId = issueId;
            return this;
        }

        public Builder setZaveId(final String zaveId) {
            _request._zaveId = zaveId;
            return this;
        }

        public Builder setReaderId(final String readerId) {
            _request._readerId = readerId;
            return this;
        }

        public Builder setNumCharsLine(final int numCharsLine) {
            _request._numCharsLine = numCharsLine;
            return this;
        }

        @Override
        protected SearchPageQuery create(final Builder builder) {
            return new SearchPageQuery(builder);
        }
    }
}
