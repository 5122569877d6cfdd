package com.ralvavan.framework.utils.io;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;

/**
 * File helpers used by the downloaders.
 */
public class FileUtils {

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static boolean deleteDirectory(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Megabytes free on the volume that holds the path (or its nearest existing parent).
     */
    public static float megabytesAvailable(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        StatFs stat = new StatFs(file.getAbsolutePath());
        return stat.getAvailableBytes() / (1024f * 1024f);
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }
}
