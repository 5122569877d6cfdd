package com.ralvavan.test;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the answers a callback receives, and waits for the last one (the one without 0x10000).
 */
public class Answers<T> implements Callback<T> {

    public final List<T> results = new ArrayList<>();
    public final List<Integer> flags = new ArrayList<>();
    public final List<ConnectionError> errors = new ArrayList<>();

    @Override
    public synchronized void callback(T result, int flags, ConnectionError error) {
        results.add(result);
        this.flags.add(flags);
        errors.add(error);
    }

    /** Waits for the last answer and gives its result. */
    public T last() {
        Screen.waitFor(new Screen.Condition() {
            @Override
            public boolean holds() {
                synchronized (Answers.this) {
                    return !flags.isEmpty() && (flags.get(flags.size() - 1) & 0x10000) == 0;
                }
            }
        });
        return results.get(results.size() - 1);
    }

    /** The flags of the last answer. */
    public int lastFlags() {
        last();
        return flags.get(flags.size() - 1);
    }

    public ConnectionError lastError() {
        last();
        return errors.get(errors.size() - 1);
    }
}
