/*
 * Stateless marker row that signals the maximum number of search items has been reached. Its id is
 * a constant, so any two instances of the same class are equal and share a hash.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

/**
 * Simple displayable item for information on reached max search items count.
 */
public class SearchLimitReachItem implements DisplayableItem
{

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchLimitReachItem that = (SearchLimitReachItem) o;

        // getItemId never returns null here, so once the class check passes this always yields
        // true.
        return getItemId() != null ? getItemId().equals(that.getItemId()) : that.getItemId() == null;

    }

    @Override
    public int hashCode()
    {
        return getItemId() != null ? getItemId().hashCode() : 0;
    }

    @Override
    public String getItemId()
    {
        return "SearchLimitReachItem";
    }
}
