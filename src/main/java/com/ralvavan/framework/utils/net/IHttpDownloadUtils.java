package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Download utils.
 * 
 */
public interface IHttpDownloadUtils
{

    /**
     * Unchecked, so callers are not forced to catch it. Thrown before any byte is written.
     */
    public class NotEnoughSpaceDiskException extends RuntimeException
    {
    }

    /**
     * Listener for progress.
     * 
     */
    public interface ProgressListener
    {
        /**
         * May be 0 or -1 when the server gives no length.
         */
        public void onStart (long lengthOfFile);

        /**
         * Byte counts as int, and percent from 0 to 100.
         */
        public void onProgress (int currentLoaded, int whole, float percent);

        /**
         * BaseHttpFileDownloader calls this once per downloadFile, also after failure or cancel.
         * It passes the bytes loaded and the total.
         */
        public void onFinish (int loadedSize, int totalSize, boolean isPreviousOperationSuccess);
    }

    /**
     * Downloads a file from HTTP.
     * 
     * @param fileURL {@link String} - the url of the file to download
     * @param directorySavePath {@link String} - the directory where to save the new file
     * @param saveFileName {@link String} - the name of the new file
     * @throws Exception
     */
    public void downloadFile (@NonNull String fileURL, @NonNull String directorySavePath, @Nullable String saveFileName) throws Exception;

    /**
     * Write a stream in a file.
     * 
     * @param inputStream {@link InputStream} - the stream to write
     * @param directorySavePath {@link String} - the directory to save the file
     * @param saveFileName {@link String} - the name of the final file
     * @return boolean - true if the stream was written
     * @throws NotEnoughSpaceDiskException
     * @throws IOException
     */
    public boolean writeDistantStream (@NonNull InputStream inputStream, @NonNull String directorySavePath, @Nullable String saveFileName) throws NotEnoughSpaceDiskException, IOException;

    /**
     * Gets the inputStream of the fileURL.
     * 
     * @param fileURL {@link String} - the url of the required file
     * @return {@link InputStream} - the input stream
     */
    public InputStream openInputStream (@NonNull String fileURL) throws HttpException, IOException;

    /**
     * Add a progress listener.
     * 
     * @param progressListener
     */
    public void addProgressListener (@NonNull ProgressListener progressListener);

    /**
     * Remove a progress listener.
     * 
     * @param progressListener
     */
    public void removeProgressListener (@NonNull ProgressListener progressListener);

    /**
     * Cancel file download.
     */
    public void cancel ();

    /**
     * Check if the downloader process was canceled.
     * 
     * @return true if the download was canceled
     */
    public boolean isCanceled();

    /**
     * Total length in bytes, used for the free-space check and for progress percentages.
     */
    public void setFileSize(long size);
}
