package com.ralvavan.dp.connection.model.query;

import com.ralvavan.dp.connection.ConnectionGlobals;

import java.util.Map;

/**
 * Base component for requests filtering issues, as {@link com.ralvavan.dp.connection.model.query.CategoryQuery}
 * Queries should be built using {@link QueryIssueFilter.Builder} subclasses
 */
public class QueryIssueFilter extends Query {

    public static abstract class Builder<T extends Builder<T, Q>, Q extends Query> extends Query.Builder<T, Q> {

        /**
         * Holds only the issue filters; limit and offset stay in Query.Builder's separate holder.
         */
        QueryIssueFilter _request;

        protected Builder() {
            super();
            _request = new QueryIssueFilter();
        }

        /**
         * Filter the issues on their fields.
         *
         * @param fieldsMap the fields map used to filter the issues.
         * @return this
         */
        public T setIssueFieldsMap(final Map<String, Object> fieldsMap) {
            // The map is kept by reference, so changes made to it after build show in the built
            // query.
            _request._issueFieldsMap = fieldsMap;
            return (T) this;
        }

        /**
         * Select the issues depending their availability in the application.
         *
         * @param filter the filter to apply to availability.
         * @return this
         */
        public T setIssueAvailability(final ConnectionGlobals.IssueAvailability filter) {
            // A null filter is stored as given, replacing the All default.
            _request._issueAvailability = filter;
            return (T) this;
        }

    }

    /**
     * The filters to apply on the issue treatment
     */
    private Map<String, Object> _issueFieldsMap;

    /**
     * Filter applied on the availability of the issues
     */
    private ConnectionGlobals.IssueAvailability _issueAvailability = ConnectionGlobals.IssueAvailability.All;

    protected QueryIssueFilter() {
        super();
    }

    /**
     * A filter map that was never set stays null here.
     */
    protected QueryIssueFilter(final Builder builder) {
        super(builder);
        _issueFieldsMap = builder._request._issueFieldsMap;
        _issueAvailability = builder._request._issueAvailability;
    }

    /**
     * Return the filter for issue fields.
     *
     * @return the filter for issue fields.
     */
    public Map<String, Object> getIssueFieldsMap() {
        return _issueFieldsMap;
    }

    /**
     * Get the availability filter of the issues.
     *
     * @return the availability filter.
     */
    public ConnectionGlobals.IssueAvailability getIssueAvailability() {
        return _issueAvailability;
    }
}
