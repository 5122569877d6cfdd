/*
 * Holds an optional title id and compares by that id alone, so equal filters hash alike in maps
 * and sets.
 */
package com.ralvavan.dp.connection.model.request;

import android.text.TextUtils;

/**
 * Restricts purchased issues to one title (query "titleId" of issues/purchased), or none.
 */
public class PurchasedIssueFilter {

    private final String _titleId;

    public PurchasedIssueFilter(String titleId) {
        _titleId = titleId;
    }

    public String getTitleId() {
        return _titleId;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, matching hashCode's 0 for null.
        return o instanceof PurchasedIssueFilter && TextUtils.equals(_titleId, ((PurchasedIssueFilter) o)._titleId);
    }

    @Override
    public int hashCode() {
        return _titleId == null ? 0 : _titleId.hashCode();
    }
}
