/*
 * Holds one recent search query and the time it was made; two items are equal when their query
 * text matches, whatever their timestamps.
 */
package com.ralvavan.dp.kioskkit.service.search;

public final class SearchRecentItem
{
    private long _timestamp;
    private String _query;

    public SearchRecentItem(String query, long timestamp)
    {
        _timestamp = timestamp;
        _query = query;
    }

    public long getTimestamp()
    {
        return _timestamp;
    }

    public String getQuery()
    {
        return _query;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchRecentItem that = (SearchRecentItem) o;

        // Because the timestamp is left out, removing an item from a list matches an older entry
        // with the same text.
        return _query != null ? _query.equals(that._query) : that._query == null;
    }

    @Override
    public int hashCode()
    {
        return _query != null ? _query.hashCode() : 0;
    }
}
