/*
 * Builds and writes log lines. LogEventBuilder gathers a level, tags, a message and an optional
 * Callable, and build hands them to a LogEvent. post formats these into one line and prints it
 * under the fixed TAG at the chosen level. The Callable runs only at that moment, each time post
 * is called.
 */
package com.ralvavan.framework.event;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * An event for the Android log: a level, tags, a message and data computed when it is posted.
 */
public class LogEvent {

    public static final int INFO = Log.INFO;

    private static final String TAG = "LogEvent";

    private final int _level;
    private final List<String> _tags;
    private final String _message;
    private final Callable<String> _dataProcessor;

    private LogEvent(LogEventBuilder builder) {
        _level = builder._level;
        // The builder's tag list is shared rather than copied, so tags added to the builder after
        // build also appear in this event's later posts.
        _tags = builder._tags;
        _message = builder._message;
        _dataProcessor = builder._dataProcessor;
    }

    /**
     * Writes the event to the Android log as "[tags] message data".
     */
    public void post() {
        // Example: tags a and b with message x give "[a, b] x"; with no tags the line is "[] x".
        String text = "[" + TextUtils.join(", ", _tags) + "] " + _message;
        if (_dataProcessor != null) {
            try {
                text += " " + _dataProcessor.call();
            } catch (Exception e) {
                // A failing Callable is reported inside the line instead of escaping from post.
                text += " (no data: " + e + ")";
            }
        }
        Log.println(_level, TAG, text);
    }

    public static class LogEventBuilder {
        private final int _level;
        private final List<String> _tags = new ArrayList<String>();
        /**
         * Empty by default, so an unset message prints nothing after the tags.
         */
        private String _message = "";
        private Callable<String> _dataProcessor;

        public LogEventBuilder(int level) {
            _level = level;
        }

        public LogEventBuilder addTags(String... tags) {
            for (String tag : tags) {
                // Tags are appended in call order, and duplicates are kept.
                _tags.add(tag);
            }
            return this;
        }

        public LogEventBuilder message(String message) {
            _message = message;
            return this;
        }

        /**
         * The data is computed only when the event is posted.
         */
        public LogEventBuilder processData(Callable<String> dataProcessor) {
            _dataProcessor = dataProcessor;
            return this;
        }

        public LogEvent build() {
            return new LogEvent(this);
        }
    }
}
