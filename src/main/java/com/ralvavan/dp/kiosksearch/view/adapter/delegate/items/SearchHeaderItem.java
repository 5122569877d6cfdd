/*
 * Carries an issue model and a cover aspect ratio for the header row of an issue's search page.
 * Both stay null and 0 until the setters run. The item id is constant, so every header item shares
 * one id, while equality compares the issue and the ratio.
 */
package com.ralvavan.dp.kiosksearch.view.adapter.delegate.items;

import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Simple displayable item for issue detail page search header paner.
 */
public class SearchHeaderItem implements DisplayableItem
{

    private IssueKiosk _issueKiosk;

    private float _ratio;

    public void setIssueKiosk(IssueKiosk issueKiosk)
    {
        _issueKiosk = issueKiosk;
    }

    public void setRatio(float ratio)
    {
        _ratio = ratio;
    }

    public IssueKiosk getIssueKiosk()
    {
        return _issueKiosk;
    }

    public float getRatio()
    {
        return _ratio;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchHeaderItem that = (SearchHeaderItem) o;

        // Float.compare is used instead of == so that NaN matches NaN and 0.0f differs from -0.0f.
        if (Float.compare(that._ratio, _ratio) != 0)
            return false;
        return _issueKiosk != null ? _issueKiosk.equals(that._issueKiosk) : that._issueKiosk == null;
    }

    @Override
    public int hashCode()
    {
        int result = _issueKiosk != null ? _issueKiosk.hashCode() : 0;
        // -0.0f compares equal to +0.0f under !=, so both zeros hash to 0; any other ratio adds
        // its raw bit pattern.
        result = 31 * result + (_ratio != +0.0f ? Float.floatToIntBits(_ratio) : 0);
        return result;
    }

    @Override
    public String getItemId()
    {
        return "SearchHeaderItem";
    }
}
