/*
 * Describes zave entries on disk: buildZaveDescriptionList lists one directory, keeps what
 * isZaveFile accepts and passes each one, wrapped in a ZaveFileDescription, to the caller's
 * transformer. A description holds only its File and rereads name, date and size from disk on
 * every call, so sorting sees the disk as it is when the comparison runs.
 */
package com.ralvavan.utils.zave;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Describes the zave files found in a folder. A zave file is named "_" + issue id + "_" + source id.
 */
public class ZaveMemoryService {

    public static ZaveFileDescription buildZaveDescription(File dir, String zaveId) {
        return new ZaveFileDescription(new File(dir, zaveId));
    }

    /**
     * The zave files directly in dir, each transformed; empty when dir is missing.
     */
    public static <T> List<T> buildZaveDescriptionList(File dir, ZaveFileDescriptionInterface.ZaveDescTransformerInterface<T> transformer) {
        List<T> result = new ArrayList<T>();
        // A missing or unreadable dir makes listFiles return null, which leaves the list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (isZaveFile(file)) {
                    result.add(transformer.transformZaveDataDescription(new ZaveFileDescription(file)));
                }
            }
        }
        return result;
    }

    public static boolean isZaveFile(File file) {
        String name = file.getName();
        // The second underscore must sit at index 2 or later, so "_12_3" passes and "__3" fails
        // because indexOf finds index 1. The name is checked first, so the disk is only touched
        // for matching names.
        return name.startsWith("_") && name.indexOf('_', 1) > 1 && file.exists();
    }

    /**
     * Sums lengths recursively: a plain file gives its own length, a missing file gives 0, and an
     * empty folder also gives 0.
     */
    private static long sizeOf(File file) {
        long size = 0L;
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    public static class ZaveFileDescription implements ZaveFileDescriptionInterface {

        protected File _file;

        public ZaveFileDescription(File file) {
            _file = file;
        }

        public ZaveFileDescription(ZaveFileDescription description) {
            this(description._file);
        }

        @Override
        public String getFileName() {
            return _file.getName();
        }

        @Override
        public File getFile() {
            return _file;
        }

        @Override
        public long getFileSize() {
            return sizeOf(_file);
        }

        @Override
        public Date getDownloadedDate() {
            return new Date(_file.lastModified());
        }

        @Override
        public int compareTo(ZaveFileDescriptionInterface other) {
            int result = getDownloadedDate().compareTo(other.getDownloadedDate());
            // Older files sort first. On equal dates the arguments to Long.compare are swapped so
            // the larger file sorts first; for example, size 10 here against 20 there gives 1.
            return result != 0 ? result : Long.compare(other.getFileSize(), getFileSize());
        }
    }
}
