package com.ralvavan.dp.connection.model.query;

/**
 * Base component for requests with a limit and an offset.
 * see {@link com.ralvavan.dp.connection.model.query.CategoryQuery}.
 * <p/>
 * Query should be built using {@link Query.Builder} subclasses
 */
public class Query {

    /**
     * T is the concrete builder type, so setters return it for chaining; Q is the query it builds.
     */
    public static abstract class Builder<T extends Builder<T, Q>, Q extends Query> {

        private Query _request;

        protected Builder() {
            super();
            _request = new Query();
        }

        /**
         * Limit the number of results returned
         *
         * @param limit the limit of results to return
         * @return this
         */
        public T setLimit(final int limit) {
            _request._limit = limit;
            return (T) this;
        }

        /**
         * Returned results are offset by this amount - the first record included in the result will have this index
         *
         * @param offset the offset for the current request
         * @return this
         */
        public T setOffset(final int offset) {
            _request._offset = offset;
            return (T) this;
        }

        protected void validate() {
            // nothing by default
        }

        /**
         * Final so that every subclass runs validate before create.
         */
        public final Q build() {
            validate();
            return create((T) this);
        }

        protected abstract Q create(final T builder);
    }


    /**
     * Limit the number of results returned
     */
    protected int _limit = -1;

    /**
     * Returned results are offset by this amount - the first record included in the result will have this index
     */
    protected int _offset = -1;

    protected Query() {
        super();
    }

    /**
     * The declared parameter type makes these reads use this class's private holder, not a
     * subclass field also named _request.
     */
    protected Query(final Builder builder) {
        _limit = builder._request._limit;
        _offset = builder._request._offset;

        // -1 means no limit was set; 0 and above pass, and the offset is not checked.
        if (_limit < -1) {
            throw new RuntimeException("limit must be >= -1");
        }
    }

    /**
     * Returns the limit count for this request
     *
     * @return the limit count of item return with this request otherwise will return -1 if none as been set
     */
    public int getLimit() {
        return _limit;
    }

    /**
     * Returns the offset value that will be applied to the search
     *
     * @return the offset of the search otherwise will return -1 if none as been set
     */
    public int getOffset() {
        return _offset;
    }

}
