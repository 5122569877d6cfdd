package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Download utils to download an HTTP content.
 * 
 */
public abstract class BaseHttpFileDownloader implements IHttpDownloadUtils {

    /**
     * Minimum number of milliseconds between two progress callbacks. It is public and can be
     * changed.
     */
    public int PROGRESS_REFRESH_MIN_DELAY = 500;
    //size of a buffered
    protected static final int BUF_SIZE = 256 * 1024;

    //object to know is downloading is cancelled
    protected AtomicBoolean _cancel = new AtomicBoolean(false);

    /**
     * When true, the stream is read as a ZIP and its entries are extracted. A stream whose first
     * entry is null is written as a plain file.
     */
    protected AtomicBoolean _automaticallyExtractZIP = new AtomicBoolean(true);

    // time of the last progress of loading
    protected float _lastProgressTime = SystemClock.uptimeMillis();
    
    // Size of the current loaded file
    protected long _totalLoadedBytes = 0;

    // The total size of the file from the response http
    protected long _lengthOfFile = -1;

    /**
     * A copy-on-write list, so listeners may be added or removed while a notification loop is
     * running.
     */
    protected CopyOnWriteArrayList <ProgressListener> _progressListeners = new CopyOnWriteArrayList<>();


    /**
     * Each byte is appended without zero padding, so 0x0a becomes "a". The result is still stable
     * for a given input.
     */
    private static String md5(String s) {
        String digest = "";
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(s.getBytes());
            byte[] messageDigest = digester.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /* (non-Javadoc)
     * @see com.ralvavan.framework.utils.net.IHttpDownloadUtils
     * #downloadFile(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void downloadFile(@NonNull String fileURL, @NonNull String directorySavePath, @Nullable String saveFileName) throws Exception {

        boolean fileSuccessfullyDownloaded = false;//var to know if file is downloaded successfuly

        // The same URL always maps to the same hidden temporary name in the target directory.
        String tmpFileName = getTmpFileName(fileURL);
        String tmpFileSavePath = directorySavePath + File.separator + tmpFileName;
        File tmpFile = new File(directorySavePath + File.separator + tmpFileName);
        if (TextUtils.isEmpty(saveFileName)) {
            // Falls back to the last path segment, for example ".../files/book.zip" gives
            // "book.zip". A URL ending in "/" yields an empty name, which leads to the timestamped
            // name below.
            saveFileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
        }
        if (TextUtils.isEmpty(saveFileName)) {
            saveFileName = "downloaded_file_" + System.currentTimeMillis();
        }
        String fileSavePath = directorySavePath + File.separator + saveFileName;
        File file = new File(fileSavePath);
        InputStream inputStream = null;
        try {
            // This return still runs the finally block, so listeners get onFinish without onStart.
            if (fileURL == null || (directorySavePath == null && isCanceled())) {
                return;
            }
            inputStream = openInputStream(fileURL);
            if (!isCanceled()) {
                //notify that the dl has started
                performStart(_lengthOfFile);
                //write the data from the stream to the file
                fileSuccessfullyDownloaded = writeDistantStream(inputStream, directorySavePath, tmpFileName);
            }
            // The temporary path is a single file or a directory of extracted entries. Either way
            // it is moved to the final name only after writing ends.
            if (tmpFile.exists()) {
                tmpFile.renameTo(file);
            }
        } catch (Exception e) {
            // After a cancel, errors are swallowed and the download ends as an unsuccessful
            // finish.
            if (!isCanceled()) {
                throw e;
            }
        } finally {
            // Closed however the download ends: cancelled, refused for space, or written unextracted.
            FileUtils.closeQuietly(inputStream);
            if (tmpFile.exists()) {
                FileUtils.deleteDirectory(tmpFileSavePath);
            }            
            // On failure, anything at the final path is deleted, including a file that existed
            // before this download.
            if (!fileSuccessfullyDownloaded && file.exists()) {
                FileUtils.deleteDirectory(fileSavePath);
            }
            //notify that the dl has finished
            performFinish((int) _totalLoadedBytes, (int) _lengthOfFile, fileSuccessfullyDownloaded);
        }
    }
    
    public String getTmpFileName(@NonNull String fileURL) {
        return "." + md5(fileURL);
    }

    private void checkAvailableSpace(String directorySavePath, int cl) throws NotEnoughSpaceDiskException {
        float availableSpaceMegs = FileUtils.megabytesAvailable(directorySavePath);
        // Integer division happens before the float conversion, so 1.5 MB counts as 1. An unknown
        // length of 0 or -1 gives 0, which always passes.
        float clInMega = cl / (1024 * 1024);
        if (clInMega > availableSpaceMegs) {
            throw new NotEnoughSpaceDiskException();
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.framework.utils.net.IHttpDownloadUtils
     * #writeDistantStream(java.io.InputStream, java.lang.String, java.lang.String)
     */
    @Override
    public boolean writeDistantStream(@NonNull InputStream inputStream, @NonNull String directorySavePath, @Nullable String saveFileName) throws NotEnoughSpaceDiskException, IOException {

        // Checks the whole announced length once. It does not check per entry or against the
        // extracted size.
        checkAvailableSpace(directorySavePath, (int) _lengthOfFile);

        boolean fileSuccessfullyDownloaded = false;
        ZipEntry ze = null;
        _zis = null;

        try {
            if (_automaticallyExtractZIP.get()) {
                // One buffered stream, marked, so that a body that is no ZIP is written whole.
                inputStream = new BufferedInputStream(inputStream);
                inputStream.mark(BUF_SIZE);
                _zis = new ZipInputStream(inputStream);
                ze = _zis.getNextEntry();
                if (ze == null) {
                    inputStream.reset();
                }
            }

            if (ze == null)//file is not a zip
            {
                writeFile(inputStream, directorySavePath, saveFileName, false);
            } else {
                // Entries are extracted under directorySavePath/saveFileName. From downloadFile,
                // that is the temporary name.
                String rootPath = directorySavePath;
                if (!TextUtils.isEmpty(saveFileName)) {
                    rootPath += File.separator + saveFileName;
                }

                // path is a local path
                File rootDir = new File(rootPath);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }

                while (ze != null) {
                    // Every entry is checked before it is written. A name such as "../x" raises
                    // IOException and stops extraction.
                    checkEntryInsideDirectory(rootDir, ze.getName());
                    writeFile(_zis, rootPath, ze.getName(), ze.isDirectory(), ze.getSize(), ze.getCompressedSize());

                    ze = _zis.getNextEntry();

                    // Cancellation is checked between entries. The finally block still closes the
                    // ZIP stream.
                    if (isCanceled()) {
                        return fileSuccessfullyDownloaded;
                    }
                }
            }
        } finally {
            FileUtils.closeQuietly(_zis);
        }
        // Success only means no cancel was seen at the end. A cancel during the last write still
        // returns false.
        if (isCanceled()) {
            fileSuccessfullyDownloaded = false;
        } else {
            fileSuccessfullyDownloaded = true;
        }
        return fileSuccessfullyDownloaded;
    }

    private static void checkEntryInsideDirectory(File rootDir, String entryName) throws IOException {
        String rootCanonical = rootDir.getCanonicalPath();
        String entryCanonical = new File(rootDir, entryName).getCanonicalPath();
        // The trailing separator keeps "/data/out" from accepting "/data/out2/x". The root itself
        // is allowed.
        String rootPrefix = rootCanonical.endsWith(File.separator) ? rootCanonical : rootCanonical + File.separator;
        if (!entryCanonical.equals(rootCanonical) && !entryCanonical.startsWith(rootPrefix)) {
            throw new IOException("Zip entry outside of target directory: " + entryName);
        }
    }

    /**
     * Write the stream in a file.
     * 
     * @param inputStream {@link InputStream} - the stream to write
     * @param rootPath {@link String} - the path where the file is created
     * @param fileName {@link String} - the name of the file
     * @param isDirectory {@link boolean} - tells if it is a directory
     * @throws IOException if there is an issue to write the stream
     */
    public void writeFile(InputStream inputStream, String rootPath, String fileName, boolean isDirectory) throws IOException {
        // Passing the total for both sizes makes the ratio 1, so progress counts raw bytes.
        writeFile(inputStream, rootPath, fileName, isDirectory, _lengthOfFile, _lengthOfFile);
    }

    /**
     * Write the stream in a file.
     * 
     * @param inputStream {@link InputStream} - the stream to write
     * @param rootPath {@link String} - the path where the file is created
     * @param fileName {@link String} - the name of the file
     * @param isDirectory {@link boolean} - tells if it is a directory
     * @param fileSize {@link long} - the file size
     * @param compressedSize {@link long} - the file compressed size
     * @throws IOException if there is an issue to write the stream
     */
    public void writeFile(InputStream inputStream, String rootPath, String fileName, boolean isDirectory, long fileSize, long compressedSize) throws IOException {

        String path = rootPath + File.separator + fileName;

        BufferedOutputStream bufferedOutputStream = null;
        try {
            File file = new File(path);
            if (isDirectory) {
                if (file.exists()) {
                    // An existing directory is wiped and recreated. Files extracted earlier under
                    // it are lost, so directory entries must come before their files.
                    FileUtils.deleteDirectory(file.getAbsolutePath());
                }
                if (!file.mkdirs()) {
                    throw new FileNotFoundException("Directory not found: " + file.getAbsolutePath());
                }
            } else {
                File parent = new File(file.getParent());
                if (!parent.exists() && !parent.mkdirs()) {
                    throw new FileNotFoundException("Directory not found: " + parent.getAbsolutePath());
                }
            }
            if (!isDirectory) {
                int len;
                byte[] buf = new byte[BUF_SIZE];

                // Create file.
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));

                while ((len = inputStream.read(buf)) > -1) {
                    bufferedOutputStream.write(buf, 0, len);
                    // an unknown size is reported as 0, count the raw bytes then
                    _totalLoadedBytes += fileSize != 0 ? len * compressedSize / fileSize : len;
                    
                    long currentTime = SystemClock.uptimeMillis();
                    if (_lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < currentTime) {
                        // Integer percent in long arithmetic, for example 2,500,000 of 10,000,000
                        // gives 25. An unknown length of 0 reports 0.
                        performProgress((int) _totalLoadedBytes, (int) _lengthOfFile, _lengthOfFile != 0 ? (_totalLoadedBytes * 100) / _lengthOfFile : 0);
                        _lastProgressTime = SystemClock.uptimeMillis();
                    }

                    // Checked after each buffer. A partial file is left for the caller's cleanup.
                    if (isCanceled()) {
                        break;
                    }
                }
            }
        } finally {
            FileUtils.closeQuietly(bufferedOutputStream);
        }

    }

    @Override
    public void addProgressListener(@NonNull ProgressListener progressListener) {
        // Null is ignored even though the parameter is annotated @NonNull.
        if (progressListener != null) {
            _progressListeners.add(progressListener);
        }
    }

    @Override
    public void removeProgressListener(@NonNull ProgressListener progressListener) {
        if (progressListener != null) {
            _progressListeners.remove(progressListener);
        }
    }

    /**
     * Removes the listener.
     *
     * @param progressListener - the listener to be removed
     */
    public void removeListener(@NonNull ProgressListener progressListener) {
        if (progressListener != null) {
            _progressListeners.remove(progressListener);
        }
    }

    public void performStart(long lenghtOfFile) {
        for (ProgressListener progressListener : _progressListeners) {
            progressListener.onStart(lenghtOfFile);
        }
    }

    public void performFinish(int loadedSize, int totalSize, boolean fileSuccessfullyDownloaded) {
        for (ProgressListener progressListener : _progressListeners) {
            progressListener.onFinish(loadedSize, totalSize, fileSuccessfullyDownloaded);
        }
    }

    public void performProgress(int currentWholeSize, int totalSize, float percent) {
        for (ProgressListener progressListener : _progressListeners) {
            progressListener.onProgress(currentWholeSize, totalSize, percent);
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.framework.utils.net.IHttpDownloadUtils#cancel()
     */
    @Override
    public void cancel() {
        // Nothing in this class clears the flag, so an instance stays cancelled for later
        // downloads.
        _cancel.set(true);
    }

    /**
     * Holds the ZIP stream only during writeDistantStream, which closes it in its finally block.
     */
    protected ZipInputStream _zis;

    /* (non-Javadoc)
     * @see com.ralvavan.framework.utils.net.IHttpDownloadUtils#isCanceled()
     */
    @Override
    public boolean isCanceled() {
        return _cancel.get();
    }

    public boolean isAutomaticallyExtractZIP() {
        return _automaticallyExtractZIP.get();
    }

    public void setAutomaticallyExtractZIP(boolean automaticallyExtractZIP) {
        _automaticallyExtractZIP.set(automaticallyExtractZIP);
    }

    @Override
    public void setFileSize(long fileSize) {
        // Feeds the space check and the percent. A later openInputStream may overwrite it.
        _lengthOfFile = fileSize;
    }
    
}
