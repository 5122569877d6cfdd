package com.ralvavan.dp.connection.model;

import android.content.Context;

/**
 * The user session: when it started (0 when none runs).
 */
public class SessionData {

    private long _startTime;

    public SessionData(String metadata) {
    }

    public void setStartTime(long startTime, Context context) {
        _startTime = startTime;
    }

    public long getStartTime() {
        return _startTime;
    }

    /**
     * Ends the session's timing.
     */
    public void cancelTimer() {
        _startTime = 0;
    }
}
