/*
 * Chooses a search source by the base scoring, then lets an entry flagged as default reader that
 * shares the winner's id take its place.
 */
package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveMatcher;

import java.util.Collection;
import java.util.Iterator;

public class SearchZaveMatcher extends ZaveMatcher<SearchZaveInfo> {

    @Nullable
    @Override
    public SearchZaveInfo getBestZaveInfo(@NonNull Context context, @NonNull Collection<SearchZaveInfo> zaveInfoList, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormat) {
        // getBestZaveInfo does not consider "default" flag.

        SearchZaveInfo defaultResult = super.getBestZaveInfo(context, zaveInfoList, sourceType, sourceFormat);

        // Look for the "default" ZaveInfo with the same "id"

        SearchZaveInfo zaveInfo;
        // The first matching entry in iteration order is returned as is, with no score or type
        // check of its own; when the base result is null the loop returns nothing and null falls
        // through.
        for (Iterator<SearchZaveInfo> iterator = zaveInfoList.iterator(); iterator.hasNext(); ) {
            zaveInfo = iterator.next();
            if (defaultResult != null && defaultResult.getZaveId().equals(zaveInfo.getZaveId()) && zaveInfo.isDefaultReader()) {
                return zaveInfo;
            }
        }

        return defaultResult;
    }
}
