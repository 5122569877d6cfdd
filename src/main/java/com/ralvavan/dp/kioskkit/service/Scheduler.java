package com.ralvavan.dp.kioskkit.service;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the jobs of one kind of request. Input flag 0x1 asks the local store (runDB), 0x2 the web
 * service (runWS). A job already running under the same task id is shared: the new callback waits
 * for its answers. Answers are cached per task id, the local reads in the queries cache and the web
 * answers in the requests cache, and a cached answer is given again instead of running that part.
 * Each answer reaches every waiting callback; one that another will follow carries 0x10000, and
 * 0x20000 (more to load) passes through.
 *
 * @param <C> the callback type
 * @param <R> the result type
 */
public class Scheduler<C, R> {

    private static final int FLAG_DB = 0x1;
    private static final int FLAG_WS = 0x2;
    private static final int FLAG_PENDING = 0x10000;

    private final Map<String, Job> _runningJobs = new HashMap<>();
    private final Map<String, Answer> _queriesCache = new HashMap<>();
    private final Map<String, Answer> _requestsCache = new HashMap<>();

    public void schedule(String taskId, int flags, Job job, C callback) {
        synchronized (this) {
            Job running = _runningJobs.get(taskId);
            if (running != null) {
                running._callbacks.add(callback);
                return;
            }
            job._callbacks.add(callback);
            job._pending = ((flags & FLAG_DB) != 0 ? 1 : 0) + ((flags & FLAG_WS) != 0 ? 1 : 0);
            if (job._pending > 0) {
                _runningJobs.put(taskId, job);
            }
        }
        if ((flags & FLAG_DB) != 0) {
            job.run(_queriesCache, flags & ~FLAG_WS);
        }
        if ((flags & FLAG_WS) != 0) {
            job.run(_requestsCache, flags & ~FLAG_DB);
        }
    }

    /**
     * Forgets the web answers and the requests in flight, so that the next call asks the web service.
     */
    public synchronized void clearRequestsCache() {
        _requestsCache.clear();
        _runningJobs.clear();
    }

    /**
     * Forgets the local reads, so that the next call reads the local store again.
     */
    public synchronized void clearQueriesCache() {
        _queriesCache.clear();
    }

    public synchronized void clearCache() {
        clearRequestsCache();
        clearQueriesCache();
    }

    private class Answer {
        final R _result;
        final int _flags;
        final ConnectionError _error;

        Answer(R result, int flags, ConnectionError error) {
            _result = result;
            _flags = flags;
            _error = error;
        }
    }

    /**
     * One request: its local part, its web part, and how an answer reaches a callback.
     */
    public abstract class Job {

        private final String _taskId;
        private final List<C> _callbacks = new ArrayList<>();
        private int _pending;

        public Job(String taskId, int flags) {
            _taskId = taskId;
        }

        public abstract void runDB(int flagsToNotify);

        public abstract void runWS(int flagsToNotify);

        public abstract void notifyCB(C callback, R result, int outputFlags, @NonNull ConnectionError error);

        private void run(Map<String, Answer> cache, int flags) {
            Answer cached;
            synchronized (Scheduler.this) {
                cached = cache.get(_taskId);
            }
            if (cached != null) {
                notifyAll(cached._result, cached._flags, cached._error, false);
            } else if (cache == _queriesCache) {
                runDB(flags);
            } else {
                runWS(flags);
            }
        }

        /**
         * Keeps a successful answer for this task id (a web answer also makes the cached local read
         * stale), then gives it to every waiting callback.
         */
        public void cacheAndNotify(R result, int flags, ConnectionError error) {
            notifyAll(result, flags, error == null ? ConnectionError.NO_ERROR : error, true);
        }

        private void notifyAll(R result, int flags, ConnectionError error, boolean cache) {
            List<C> callbacks;
            synchronized (Scheduler.this) {
                if (cache && ConnectionError.isSuccess(error)) {
                    if ((flags & FLAG_WS) != 0) {
                        _requestsCache.put(_taskId, new Answer(result, flags, error));
                        _queriesCache.remove(_taskId);
                    } else {
                        _queriesCache.put(_taskId, new Answer(result, flags, error));
                    }
                }
                _pending--;
                if (_pending > 0) {
                    flags |= FLAG_PENDING;
                } else {
                    flags &= ~FLAG_PENDING;
                    if (_runningJobs.get(_taskId) == this) {
                        _runningJobs.remove(_taskId);
                    }
                }
                callbacks = new ArrayList<>(_callbacks);
            }
            for (C callback : callbacks) {
                notifyCB(callback, result, flags, error);
            }
        }
    }
}
