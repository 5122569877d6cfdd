package com.ralvavan.dp.kioskwidgets.manager.memory;

import android.os.FileObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.utils.zave.ZaveFileDescriptionInterface;
import com.ralvavan.utils.zave.ZaveMemoryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sizes and file observers are held in static maps keyed by zave id, so every instance shares one
 * cache whatever its cache path.
 */
public class ZaveMemoryManager implements ZaveMemoryManagerInterface {

    protected File _cachePath;
    /**
     * A stored size stays valid until its observer reports a change under the zave path; a stored
     * zero is treated as absent.
     */
    private static Map<String, Long> _mapZaveSize = Collections.synchronizedMap(new HashMap<String, Long>());
    private static Map<String, RecursiveFileObserver> _mapZaveFileObserver = Collections.synchronizedMap(new HashMap<String, RecursiveFileObserver>());

    public ZaveMemoryManager(String cachePath) {
        this(new File(cachePath));
    }

    public ZaveMemoryManager(File cacheFile) {
        _cachePath = cacheFile;
    }

    /**
     * Get the issue size according to the storage of zave file in memory
     * @param issueCachePath path of the cache
     * @param issue issue to know size
     * @return size in bytes of issue on memory
     */
    public static long getIssueSize(String issueCachePath, @Nullable Issue issue) {
        // A missing issue reports 0 rather than throwing.
        long result = 0L;
        if (issue != null) {
            
            Long resultSize = _mapZaveSize.get(issue.getId());
            if (resultSize != null) {
                result = resultSize;
            }
            
            // A cached size of 0 cannot be told apart from no entry, so it falls through to
            // summing every source from disk.
            if (result == 0) {
                for (Source currentSource : issue.getSources()) {
                    result += getIssueAndSourceSize(issueCachePath, issue, currentSource);
                }
            }
        }
        return result;
    }

    /**
     * Get the size of zave file represented by an issue and source according to the storage on disk
     * @param issueCachePath path of cache
     * @param issue issue to get size
     * @param source source to get size
     * @return the size in bytes of the zave file on memory according to an issue and source
     */
    public static long getIssueAndSourceSize(String issueCachePath, @Nullable Issue issue, @Nullable Source source) {
        return getIssueAndSourceSize(new File(issueCachePath), issue, source);
    }

    public static long getIssueAndSourceSize(File issueCachePath, @Nullable Issue issue, @Nullable Source source) {
        return ZaveMemoryService.buildZaveDescription(issueCachePath, getZaveId(issue, source)).getFileSize();
    }

    @NonNull
    public static String getZaveId(@Nullable Issue issue, @Nullable Source source) {
        // When issue or source is null this stays null and is returned as the id.
        String result = null;
        
        if (issue != null && source != null) {
            result = IssueKioskUtils.getZaveId(issue, source.getId());                    
        }
        
        return result;
    }
    
    public static List<IssueFileDescriptionInterface> getIssueFileDescriptionList(String cachePath) {
        return getIssueFileDescriptionList(new File(cachePath));
    }

    public static List<IssueFileDescriptionInterface> getIssueFileDescriptionList(File cacheFile) {
        return ZaveMemoryService.buildZaveDescriptionList(
                cacheFile,
                new ZaveFileDescriptionInterface.ZaveDescTransformerInterface<IssueFileDescriptionInterface>() {
                    @Override
                    public IssueFileDescription transformZaveDataDescription(ZaveMemoryService.ZaveFileDescription description) {
                        return new IssueFileDescription(description);
                    }
                });
    }

    /**
     * Stores the size and starts a watcher on the zave path, so the cached value is dropped as
     * soon as anything under it is written, created, deleted or moved.
     */
    private static void issueSizeComputed(final String zaveId, long size, String zavePath) {
        int mask = FileObserver.CLOSE_WRITE | FileObserver.MODIFY | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF
                | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.MOVE_SELF;
                
        // The listener ignores which event fired; any event invalidates the whole issue entry.
        RecursiveFileObserver fileObserver = new RecursiveFileObserver(
                zavePath,
                mask,
                new RecursiveFileObserver.EventListener() {
                    @Override
                    public void onEvent(int event, File file) {
                        issueSizeDirty(zaveId);
                    }
                });
        fileObserver.startWatching();
        
        _mapZaveSize.put(zaveId, size);
        // A size measured again (a stored zero counts as absent) replaces the watcher; the old one stops.
        RecursiveFileObserver previousObserver = _mapZaveFileObserver.put(zaveId, fileObserver);
        if (previousObserver != null) {
            previousObserver.stopWatching();
        }
    }

    /**
     * Invalidation is one-shot: the observer is stopped and removed, and the next getFileSize call
     * re-reads the disk and registers a new one.
     */
    private static void issueSizeDirty(String zaveId) {
        _mapZaveSize.remove(zaveId);
        RecursiveFileObserver fileObserver = _mapZaveFileObserver.remove(zaveId);
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
    }

    /**
     * Get the description of the zave file represented by an issue and source according to the storage on disk
     * @param issue issue to get description
     * @param source source to get description
     * @return the description of the zave file on memory according to an issue and source
     */
    @Override
    public IssueFileDescriptionInterface getIssueAndSourceDescription(@Nullable Issue issue, @Nullable Source source){
        return new IssueFileDescription(ZaveMemoryService.buildZaveDescription(_cachePath, getZaveId(issue, source)));
    }

    /**
     * Get the size of zave file represented by an issue and source according to the storage on disk
     * @param issue issue to get size
     * @param source source to get size
     * @return the size in bytes of the zave file on memory according to an issue and source
     */
    @Override
    public long getIssueAndSourceSize(@Nullable Issue issue, @Nullable Source source) {
        return getIssueAndSourceSize(_cachePath, issue, source);
    }

    /**
     * Get the issue size according to the storage of zave file in memory
     * @param issue issue to know size
     * @return size in bytes of issue on memory
     */
    @Override
    public long getIssueSize(@Nullable Issue issue) {
        // Unlike the static overload, this never reads the size cache; every source is measured
        // from disk on each call.
        long result = 0L;
        
        if (issue != null) {
            for (Source currentSource : issue.getSources()) {
                result += getIssueAndSourceSize(_cachePath, issue, currentSource);
            }
        }
        return result;
    }
    
    @Override
    public List<IssueFileDescriptionInterface> getIssueFileDescriptionList() {
        return getIssueFileDescriptionList(_cachePath);
    }

    @Override
    @Nullable
    public IssueFileDescriptionInterface getLargestSource() {
        List<IssueFileDescriptionInterface> issueFileDesc = getIssueFileDescriptionList();
        IssueFileDescriptionInterface result;

        if (issueFileDesc != null && !issueFileDesc.isEmpty()) {
            // Explicit comparisons avoid the overflow that subtracting two long sizes could cause.
            // Each getFileSize call may cache the size and start an observer.
            Collections.sort(issueFileDesc, new Comparator<IssueFileDescriptionInterface>() {
                @Override
                public int compare(IssueFileDescriptionInterface lhs, IssueFileDescriptionInterface rhs) {
                    long lhsSize = lhs.getFileSize();
                    long rhsSize = rhs.getFileSize();
                    return (lhsSize < rhsSize ? -1 : (lhsSize > rhsSize ? 1 : 0));
                }
            });
            // Sorted ascending, so the largest is the last one
            result = issueFileDesc.get(issueFileDesc.size() - 1);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Get the size of downloaded zave data on memory
     * @return size in bytes of downloaded zave on memory
     */
    @Override
    public long getDownloadedZaveSize() {

        long result = 0L;

        // listFiles returns null when the directory is missing or unreadable, which yields 0.
        File[] files = _cachePath.listFiles();
        if (files == null) {
            return result;
        }

        // Only top-level entries that the service recognises as zave files are counted.
        for (File currentFile : files) {
            if (ZaveMemoryService.isZaveFile(currentFile)) {
                IssueFileDescription currentIssue = new IssueFileDescription(currentFile);

                result += currentIssue.getFileSize();
            }
        }

        return result;
    }

    @Override
    public String getLargestIssue() {
        // Sizes are summed per issue id across its sources, and the leader is updated as soon as a
        // running total beats the best so far. For example, files A 10, B 15, A 8 give A, then B,
        // then A at 18. Ties keep the earlier leader.
        List<IssueFileDescriptionInterface> issueFileDesc = getIssueFileDescriptionList();

        long resultSize = 0L;
        // Stays null when the list is empty or every size is 0.
        String largestIssue = null;
        Map<String, Long> issueSizes = new HashMap<String, Long>();
        for (IssueFileDescriptionInterface zaveData : issueFileDesc) {
            long newIssueSize = zaveData.getFileSize();
            if (issueSizes.containsKey(zaveData.getIssueId())) {
                newIssueSize += issueSizes.get(zaveData.getIssueId());
            }
            if (newIssueSize > resultSize) {
                largestIssue = zaveData.getIssueId();
                resultSize = newIssueSize;
            }
            issueSizes.put(zaveData.getIssueId(), newIssueSize);
        }

        return largestIssue;
    }

    @Override
    public List<IssueFileDescriptionInterface> getZaveLargerThan(long bytesLength) {
        List<IssueFileDescriptionInterface> issueFileDesc = getIssueFileDescriptionList();
        List<IssueFileDescriptionInterface> result = new ArrayList<IssueFileDescriptionInterface>();

        for (IssueFileDescriptionInterface currentFile : issueFileDesc) {
            // Strictly greater: a file of exactly bytesLength is not returned.
            if (currentFile.getFileSize() > bytesLength) {
                result.add(currentFile);
            }
        }

        return result;
    }

    @Override
    public List<IssueFileDescriptionInterface> getZaveOlderThan(Date date) {
        List<IssueFileDescriptionInterface> issueFileDesc = getIssueFileDescriptionList();
        List<IssueFileDescriptionInterface> result = new ArrayList<IssueFileDescriptionInterface>();

        for (IssueFileDescriptionInterface currentFile : issueFileDesc) {
            // Strictly earlier: a file downloaded at exactly the given time is kept out.
            if (currentFile.getDownloadedDate().getTime() < date.getTime()) {
                result.add(currentFile);
            }
        }

        return result;
    }

    @Override
    public IssueFileDescriptionInterface getBestSourceToDelete() {
        List<IssueFileDescriptionInterface> issueFileDesc = getIssueFileDescriptionList();
        IssueFileDescriptionInterface result = null;

        if (!issueFileDesc.isEmpty()) {
            // Uses the natural ordering of the descriptions, and the first after sorting is the
            // candidate.
            Collections.sort(issueFileDesc);
            result = issueFileDesc.get(0);
        }
        return result;
    }

    @Override
    public IssueFileDescriptionInterface getBestSourceToDelete(Comparator<? super IssueFileDescriptionInterface> comparator) {
        List<IssueFileDescriptionInterface> issueFileDesc = getIssueFileDescriptionList();
        IssueFileDescriptionInterface result = null;
        if (!issueFileDesc.isEmpty()) {
            // The comparator decides priority; whatever sorts first is returned.
            Collections.sort(issueFileDesc, comparator);
            result = issueFileDesc.get(0);
        }

        return result;
    }

    public static class IssueFileDescription extends ZaveMemoryService.ZaveFileDescription implements IssueFileDescriptionInterface {

        /** Issue identifier. */
        protected String _issueId;
        protected String _sourceId;

        public IssueFileDescription(File file) {
            super(file);
        }

        public IssueFileDescription(ZaveMemoryService.ZaveFileDescription description) {
            super(description);
        }
        
        @Override
        public String getSourceId(){
            // The id is parsed lazily from the file name and kept; an empty parse result is parsed
            // again on every call.
            if (TextUtils.isEmpty(_sourceId)) {
                _sourceId = IssueKioskUtils.getSourceIdFromZaveId(getFileName());
            }
            return _sourceId;
        }

        /**
         * Computed the issue identifier from zave data.
         * @return issue identifier
         */
        @Override
        public String getIssueId() {
            if (TextUtils.isEmpty(_issueId)) {
                _issueId = IssueKioskUtils.getIssueIdFromZaveId(getFileName());
            }
            return _issueId;
        }
        
        @Override
        public long getFileSize(){
            long size = 0;
            // The cache is keyed by zave id, so each file of an issue keeps its own size.
            Long resultSize = _mapZaveSize.get(getFileName());
            if (resultSize != null) {
                size = resultSize;
            }
            
            // On a miss the size comes from disk, then is cached under the zave id and watched
            // through this file's path.
            if (size == 0) {
                size = super.getFileSize();
                issueSizeComputed(getFileName(), size, getFile().getPath());                
            }
            
            return size;
        }
    }
}
