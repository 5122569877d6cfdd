package com.ralvavan.dp.kioskkit.service.readinghistory;

import java.util.List;
import java.util.Map;

/**
 * The issues read on this device, with their last reading date.
 */
public interface ReadingHistoryService {

    void saveReadingHistory(String issueId);

    void clearReadingHistory();

    void getReadingHistoryIds(OnHistoryIdsRetrieveListener listener);

    void getReadingHistory(List<String> issueIds, OnHistoryRetrieveListener listener);

    String getReadingHistoryToken();

    /**
     * The ids of the issues read, newest first.
     */
    interface OnHistoryIdsRetrieveListener {

        void onIdsRetrieved(List<String> ids);
    }

    /**
     * Issue id to last reading date.
     */
    interface OnHistoryRetrieveListener {

        void onHistoryRetrieved(Map<String, String> values);
    }
}
