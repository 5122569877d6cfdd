/*
 * Holds a result count, the query that produced it and an Android plurals resource id for one
 * result-count row in the search list. Equality and hashCode cover all three fields. The item id
 * uses only the count and the query, so two items that differ only in resource id share an id but
 * are not equal.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.kiosk.R;

/**
 * Simple displayable item for count results in a search activity.
 */
public class SearchCounterItem implements DisplayableItem
{
    private int _count;

    private String _query;

    /**
     * Plurals resource used with the count; the two-argument constructor fills in
     * R.plurals.search_results.
     */
    private int _resultResId;

    public SearchCounterItem(int count, String query)
    {
        this(count, query, R.plurals.search_results);
    }

    public SearchCounterItem(int count, String query, int resultResId)
    {
        _count = count;
        _query = query;
        _resultResId = resultResId;
    }

    public int getCount()
    {
        return _count;
    }

    /**
     * Returns this so calls can be chained; setQuery and setResultResId return nothing.
     */
    public SearchCounterItem setCount(int count)
    {
        _count = count;
        return this;
    }

    public String getQuery()
    {
        return _query;
    }

    public void setQuery(String query)
    {
        this._query = query;
    }

    public int getResultResId()
    {
        return _resultResId;
    }

    public void setResultResId(int resultResId)
    {
        this._resultResId = resultResId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchCounterItem that = (SearchCounterItem) o;

        if (_count == that._count && _resultResId == that._resultResId)
        {
            return _query != null ? _query.equals(that._query) : that._query == null;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        int result = _count;
        // A null query adds 0, which matches equals treating two null queries as equal.
        result = 31 * result + (_query != null ? _query.hashCode() : 0);
        result = 31 * result + _resultResId;
        return result;
    }

    @Override
    public String getItemId()
    {
        // String concatenation turns a null query into "null", so count 3 with query "cat" gives
        // "SearchCounterItem_3_cat" and count 3 with no query gives "SearchCounterItem_3_null".
        return "SearchCounterItem"+"_"+_count+"_"+_query;
    }
}
