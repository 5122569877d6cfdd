/*
 * Flattens one issue hit from a search-issues response into plain fields for a list row. The from
 * factory copies the hit's id, names, date and cover ids, then takes page count and reader ids
 * from an optional content entry, and records the query that found the hit. After creation only
 * the query can change. Equality and hashCode cover every field, while the item id is the hit id
 * alone.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;

import java.util.List;
import java.util.Locale;

/**
 * Simple displayable item to display when an issue match a given search.
 */
public class SearchIssueItem implements DisplayableItem
{

    private String _id;

    private String _name;

    private String _titleName;

    private long _publicationDate;

    private List<String> _coverIdList;

    private int _pageCount;

    private String _zaveId;

    private String _readerId;

    private String _query;

    /**
     * With a null bestContent, the page count stays 0 and the zave and reader ids stay null, and
     * these defaults then take part in equals and hashCode.
     */
    public static SearchIssueItem from(SearchIssuesResponse.Hit hit, SearchIssuesResponse.Hit.Content bestContent,
            String query)
    {
        SearchIssueItem item = new SearchIssueItem();
        item._id = hit.getId();
        item._name = hit.getName();
        // The title is resolved with the default locale's language code at the moment of creation,
        // so a later locale change does not affect an item that already exists.
        item._titleName = hit.getTitleName(Locale.getDefault().getLanguage());
        item._publicationDate = hit.getPublicationDate();
        // getCoverIdList returns this same reference, so any change made through it also changes
        // equals and hashCode for this item.
        item._coverIdList = hit.getCoverIdList();
        if (bestContent != null)
        {
            item._pageCount = bestContent.getPageCount();
            item._zaveId = bestContent.getZaveId();
            item._readerId = bestContent.getReaderId();
        }
        item._query = query;
        return item;
    }

    public String getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }

    public String getTitleName()
    {
        return _titleName;
    }

    public long getPublicationDate()
    {
        return _publicationDate;
    }

    public List<String> getCoverIdList()
    {
        return _coverIdList;
    }

    public int getPageCount()
    {
        return _pageCount;
    }

    public String getZaveId()
    {
        return _zaveId;
    }

    public String getReaderId()
    {
        return _readerId;
    }

    public String getQuery()
    {
        return _query;
    }

    public void setQuery(String query)
    {
        this._query = query;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchIssueItem that = (SearchIssueItem) o;

        // The primitive fields are compared before the nullable object fields; each object field
        // counts as equal when both sides are null.
        if (_publicationDate != that._publicationDate)
            return false;
        if (_pageCount != that._pageCount)
            return false;
        if (_id != null ? !_id.equals(that._id) : that._id != null)
            return false;
        if (_name != null ? !_name.equals(that._name) : that._name != null)
            return false;
        if (_titleName != null ? !_titleName.equals(that._titleName) : that._titleName != null)
            return false;
        if (_coverIdList != null ? !_coverIdList.equals(that._coverIdList) : that._coverIdList != null)
            return false;
        if (_zaveId != null ? !_zaveId.equals(that._zaveId) : that._zaveId != null)
            return false;
        if (_readerId != null ? !_readerId.equals(that._readerId) : that._readerId != null)
            return false;
        return _query != null ? _query.equals(that._query) : that._query == null;

    }

    @Override
    public int hashCode()
    {
        int result = _id != null ? _id.hashCode() : 0;
        result = 31 * result + (_name != null ? _name.hashCode() : 0);
        result = 31 * result + (_titleName != null ? _titleName.hashCode() : 0);
        // Folds the 64-bit date into an int by XOR-ing its upper and lower halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (_publicationDate ^ (_publicationDate >>> 32));
        result = 31 * result + (_coverIdList != null ? _coverIdList.hashCode() : 0);
        result = 31 * result + _pageCount;
        result = 31 * result + (_zaveId != null ? _zaveId.hashCode() : 0);
        result = 31 * result + (_readerId != null ? _readerId.hashCode() : 0);
        result = 31 * result + (_query != null ? _query.hashCode() : 0);
        return result;
    }

    @Override
    public String getItemId()
    {
        // Only the hit id is used, so items for the same issue found by different queries share an
        // id but are not equal.
        return getId();
    }
}
