package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;

import java.util.List;

/**
 * A page of the reading history kept on the device; flags carries 0x20000 when more remain.
 */
public interface KioskKitReadingHistoryEntryListener {

    void onUserDataRetrieved(int offset, int limit, int flags, @Nullable List<ReadingHistoryEntry> readingHistoryEntries);
}
