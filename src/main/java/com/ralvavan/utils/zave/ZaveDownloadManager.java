/*
 * Runs one background download per zave id, each writing a single file at the KioskConstants issue
 * path, and passes its progress and outcome to every registered listener. download puts a
 * DownloadTask into _tasks before starting it, and the task removes itself when it ends or is
 * canceled, so an entry in _tasks means a download in progress. Progress goes through
 * publishProgress, so listener calls and _progress writes happen on the main thread. The query
 * methods read _tasks and the file on disk.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.framework.utils.net.OkHttpDownloadUtils;
import com.ralvavan.tasks.Task;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the files of issue sources (one task per zave id) to their KioskConstants path, and
 * tells every listener of every download. Listeners are called on the main thread.
 */
public class ZaveDownloadManager {

    /**
     * Hears every download; zaveId tells which one, tagMap is the one given to download.
     */
    public interface ZaveDownloadManagerListener {
        void onFirstPartCompleted(String zaveId, HashMap<String, Object> tagMap, boolean isComplete);

        void onProgressChanged(String zaveId, HashMap<String, Object> tagMap, int totGlobalProgress, int partProgress);

        void onExceptionOccurred(String zaveId, HashMap<String, Object> tagMap, Exception exception);

        void onCompleted(String zaveId, HashMap<String, Object> tagMap);

        void onCanceled(String zaveId, HashMap<String, Object> tagMap);
    }

    private static ZaveDownloadManager _instance;

    private final Context _context;
    /**
     * Copy-on-write lets a listener add or remove listeners inside a callback without breaking the
     * loops over this list.
     */
    private final List<ZaveDownloadManagerListener> _listeners = new CopyOnWriteArrayList<ZaveDownloadManagerListener>();
    /**
     * Holds a task from download until its onPostExecute or onCancelled.
     */
    private final Map<String, DownloadTask> _tasks = new ConcurrentHashMap<String, DownloadTask>();

    private ZaveDownloadManager(Context context) {
        _context = context.getApplicationContext();
    }

    public static synchronized ZaveDownloadManager getInstance(Context context) {
        // A context with a different application context replaces the instance, and with it the
        // listeners and the task map.
        if (_instance == null || _instance._context != context.getApplicationContext()) {
            _instance = new ZaveDownloadManager(context);
        }
        return _instance;
    }

    public void addListener(ZaveDownloadManagerListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(ZaveDownloadManagerListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Starts downloading url as the file of zaveId, unless it is already being downloaded.
     */
    public void download(String zaveId, String url, HashMap<String, Object> tagMap) {
        // A second call for a running id is ignored, including its tagMap, so listeners keep
        // getting the first call's tags.
        if (!_tasks.containsKey(zaveId)) {
            DownloadTask task = new DownloadTask(zaveId, url, tagMap);
            _tasks.put(zaveId, task);
            // The thread pool lets downloads of different ids run in parallel.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stops the download of zaveId; its listeners hear onCanceled and what was written is removed.
     */
    public void cancel(String zaveId) {
        DownloadTask task = _tasks.get(zaveId);
        if (task != null) {
            task._downloader.cancel();
            // false does not interrupt the thread. Once doInBackground returns, AsyncTask calls
            // onCancelled instead of onPostExecute.
            task.cancel(false);
        }
    }

    public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
        return _tasks.get(zaveId);
    }

    public boolean isDownloaded(String zaveId) {
        return isDownloaded(zaveId, KioskConstants.buildIssueFilePath(_context, zaveId));
    }

    /**
     * True when the file is at path and no download of zaveId is running.
     */
    public boolean isDownloaded(String zaveId, String path) {
        // A file whose download is still running counts as not downloaded.
        return !_tasks.containsKey(zaveId) && new File(path).exists();
    }

    /**
     * The first part is the source's own file, which the reader can open.
     */
    public boolean isFirstPartDownloaded(String zaveId) {
        return new File(KioskConstants.buildIssueFilePath(_context, zaveId)).exists();
    }

    /**
     * Percent of the running download of zaveId, -1 when none or not started.
     */
    public int getGlobalProgress(String zaveId) {
        DownloadTask task = _tasks.get(zaveId);
        // This is -1 until the first progress update, and again after the task ends, since it has
        // then left _tasks.
        return task != null ? task._progress : -1;
    }

    public int getFirstPartProgress(String zaveId) {
        // Each id has a single file, so this equals the global progress.
        return getGlobalProgress(zaveId);
    }

    private class DownloadTask extends Task<Void, Integer, Exception> implements IHttpDownloadUtils.ProgressListener {

        private final String _zaveId;
        private final String _url;
        private final HashMap<String, Object> _tagMap;
        private final OkHttpDownloadUtils _downloader = new OkHttpDownloadUtils();
        /**
         * Written on the main thread in onProgressUpdate and read by getGlobalProgress from any
         * thread; volatile makes the latest value visible.
         */
        private volatile int _progress = -1;

        DownloadTask(String zaveId, String url, HashMap<String, Object> tagMap) {
            _zaveId = zaveId;
            _url = url;
            _tagMap = tagMap;
            _downloader.addProgressListener(this);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            File file = new File(KioskConstants.buildIssueFilePath(_context, _zaveId));
            file.getParentFile().mkdirs();
            try {
                _downloader.downloadFile(_url, file.getParent(), file.getName());
            } catch (Exception e) {
                // A failure is returned as the result instead of thrown, so onPostExecute can pass
                // it to the listeners; null means success.
                return e;
            }
            return null;
        }

        @Override
        public void onStart(long lengthOfFile) {
            publishProgress(0);
        }

        @Override
        public void onProgress(int currentLoaded, int whole, float percent) {
            // The percent is truncated, so 42.7 reports 42, and publishProgress hands it to
            // onProgressUpdate on the main thread.
            publishProgress((int) percent);
        }

        @Override
        public void onFinish(int loadedSize, int totalSize, boolean isPreviousOperationSuccess) {
            if (isPreviousOperationSuccess) {
                publishProgress(100);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            _progress = values[0];
            for (ZaveDownloadManagerListener listener : _listeners) {
                // Both progress arguments get the same value, since the whole download is one
                // part.
                listener.onProgressChanged(_zaveId, _tagMap, _progress, _progress);
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // The task leaves _tasks before any listener runs, so isDownloaded already returns
            // true inside onFirstPartCompleted and onCompleted.
            _tasks.remove(_zaveId);
            for (ZaveDownloadManagerListener listener : _listeners) {
                if (exception != null) {
                    listener.onExceptionOccurred(_zaveId, _tagMap, exception);
                } else {
                    listener.onFirstPartCompleted(_zaveId, _tagMap, true);
                }
            }
            // Every listener hears onFirstPartCompleted before any hears onCompleted.
            if (exception == null) {
                for (ZaveDownloadManagerListener listener : _listeners) {
                    listener.onCompleted(_zaveId, _tagMap);
                }
            }
        }

        @Override
        protected void onCancelled(Exception exception) {
            _tasks.remove(_zaveId);
            // Removes whatever the canceled download wrote at the issue path.
            FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context, _zaveId));
            for (ZaveDownloadManagerListener listener : _listeners) {
                listener.onCanceled(_zaveId, _tagMap);
            }
        }
    }
}
