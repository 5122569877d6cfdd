/*
 * Wraps one page hit from a search-pages response. The hit's deeplink serves as the item id and as
 * the hash input, while equality defers to the hit's own equals.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

/**
 * Simple displayable item to display when an issue's page matches a given search.
 */
public class SearchPageItem implements DisplayableItem
{

    private SearchPagesResponse.Hit _hit;

    public SearchPageItem(SearchPagesResponse.Hit hit)
    {
        _hit = hit;
    }

    public SearchPagesResponse.Hit getHit()
    {
        return _hit;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SearchPageItem setHit(SearchPagesResponse.Hit hit)
    {
        _hit = hit;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchPageItem that = (SearchPageItem) o;

        return _hit != null ? _hit.equals(that._hit) : that._hit == null;

    }

    @Override
    public int hashCode()
    {
        // A non-null hit must have a non-null deeplink, or this call throws; equal hits need equal
        // deeplinks for the hash to stay consistent with equals.
        return _hit != null ? _hit.getDeeplink().hashCode() : 0;
    }

    @Override
    public String getItemId()
    {
        // _hit is dereferenced without a check, so a hit must be set before the id is requested.
        return _hit.getDeeplink();
    }
}
