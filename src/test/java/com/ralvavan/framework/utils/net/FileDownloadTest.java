/*
 * Tests the HTTP file downloaders against a local com.sun HttpServer bound to the loopback address
 * on a free port. startServer builds a 300 KiB patterned byte array and a small ZIP holding a
 * folder, a page and a manifest. It serves them at three paths, one paced between chunks so a
 * cancel can land mid-transfer. Each test points a downloader at _base, records listener calls
 * through Progress and checks what lands in a fresh temporary folder. stopServer shuts the server
 * down after every test.
 */
package com.ralvavan.framework.utils.net;

import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer _server;
    private String _base;
    /**
     * 300 × 1024 = 307200 bytes, sent in 4096-byte chunks, so a transfer takes 75 chunks.
     */
    private final byte[] _plain = new byte[300 * 1024];

    /** Records the listener's calls. */
    static class Progress implements IHttpDownloadUtils.ProgressListener {
        /**
         * Starts at -2 so that a missing onStart cannot be mistaken for the file length the test
         * asserts.
         */
        long started = -2;
        final List<Float> percents = new ArrayList<>();
        /**
         * Stays null until onFinish runs, so comparing it with Boolean.TRUE or Boolean.FALSE also
         * fails when onFinish is never called.
         */
        Boolean success;

        public void onStart(long lengthOfFile) {
            started = lengthOfFile;
        }

        public void onProgress(int currentLoaded, int whole, float percent) {
            percents.add(percent);
        }

        public void onFinish(int loadedSize, int totalSize, boolean isPreviousOperationSuccess) {
            success = isPreviousOperationSuccess;
        }
    }

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < _plain.length; i++) {
            // A varying pattern lets assertArrayEquals catch shifted or misplaced bytes that a
            // constant fill would hide.
            _plain[i] = (byte) (i * 31 + 7);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipped);
        // A directory entry, a file inside it and a top-level file, so extraction has to recreate
        // the folder structure.
        zip.putNextEntry(new ZipEntry("pages/"));
        zip.putNextEntry(new ZipEntry("pages/1.txt"));
        zip.write("page one".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write("{}".getBytes("UTF-8"));
        zip.close();
        // Port 0 lets the system pick a free port, read back after start to build _base.
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/book.zip", zipped.toByteArray(), 0);
        serve("/plain.bin", _plain, 0);
        // Same bytes with a 20 ms pause per chunk, about 1.5 s over 75 chunks, leaving time for a
        // cancel from the progress callback.
        serve("/slow.bin", _plain, 20);
        _server.start();
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    private void serve(String path, final byte[] body, final int pauseMsPerChunk) {
        _server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Declaring the length up front sends a Content-Length, which the client can
                // report as the total in onStart.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    // Flushing after each 4096-byte chunk lets the client see the body arrive in
                    // steps.
                    for (int off = 0; off < body.length; off += 4096) {
                        out.write(body, off, Math.min(4096, body.length - off));
                        out.flush();
                        if (pauseMsPerChunk > 0) {
                            Thread.sleep(pauseMsPerChunk);
                        }
                    }
                    out.close();
                } catch (Exception ignored) {
                    // the client went away
                }
            }
        });
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    /** A ZIP is unpacked and a plain file written at the target path, with progress. */
    @Test
    public void downloadsZipAndPlainFile() throws Exception {
        File dir = folder.newFolder("issues");
        HttpDownloadUtils downloader = new HttpDownloadUtils();
        // The minimum refresh delay is set below zero before any download starts, so progress
        // reporting is not held back between updates.
        downloader.PROGRESS_REFRESH_MIN_DELAY = -1;
        Progress progress = new Progress();
        downloader.addProgressListener(progress);

        // With "_1_2" as the name, the ZIP is unpacked into a folder of that name under dir.
        downloader.downloadFile(_base + "/book.zip", dir.getPath(), "_1_2");
        assertEquals("page one", new String(Files.readAllBytes(new File(dir, "_1_2/pages/1.txt").toPath()), "UTF-8"));
        assertTrue(new File(dir, "_1_2/manifest.json").isFile());
        assertEquals(Boolean.TRUE, progress.success);

        OkHttpDownloadUtils okDownloader = new OkHttpDownloadUtils();
        okDownloader.PROGRESS_REFRESH_MIN_DELAY = -1;
        Progress okProgress = new Progress();
        okDownloader.addProgressListener(okProgress);
        // A null name keeps the file name from the URL, here plain.bin, and the bytes are written
        // as they were sent.
        okDownloader.downloadFile(_base + "/plain.bin", dir.getPath(), null);
        assertArrayEquals(_plain, Files.readAllBytes(new File(dir, "plain.bin").toPath()));
        assertEquals(_plain.length, okProgress.started);
        assertEquals(100f, okProgress.percents.get(okProgress.percents.size() - 1), 0f);
        assertEquals(Boolean.TRUE, okProgress.success);
        // The folder holds exactly the unpacked folder and the plain file, so no other file is
        // left behind.
        assertEquals(Arrays.asList("_1_2", "plain.bin"), sorted(dir.list()));
    }

    /** An HTTP error is thrown and leaves nothing behind; a cancel ends unsuccessful. */
    @Test
    public void httpErrorAndCancel() throws Exception {
        File dir = folder.newFolder("issues");
        HttpDownloadUtils downloader = new HttpDownloadUtils();
        Progress progress = new Progress();
        downloader.addProgressListener(progress);
        try {
            // No context serves /missing.zip, so the server answers 404 and the downloader throws
            // HttpException with that status.
            downloader.downloadFile(_base + "/missing.zip", dir.getPath(), null);
            fail("HTTP 404 expected");
        } catch (HttpException e) {
            assertEquals(404, e.getHttpStatusCode());
        }
        // onFinish still runs after the failure, reporting success as false.
        assertEquals(Boolean.FALSE, progress.success);

        final OkHttpDownloadUtils okDownloader = new OkHttpDownloadUtils();
        okDownloader.PROGRESS_REFRESH_MIN_DELAY = -1;
        Progress okProgress = new Progress() {
            @Override
            public void onProgress(int currentLoaded, int whole, float percent) {
                super.onProgress(currentLoaded, whole, percent);
                // Cancels inside the first progress callback, so the transfer stops short of 100%
                // and the partial file is removed, leaving dir empty.
                okDownloader.cancel();
            }
        };
        okDownloader.addProgressListener(okProgress);
        okDownloader.downloadFile(_base + "/slow.bin", dir.getPath(), "slow.bin");
        assertEquals(Boolean.FALSE, okProgress.success);
        assertTrue(okProgress.percents.get(0) < 100f);
        assertEquals(0, dir.list().length);
    }

    /** The opened stream is closed when the body is written unextracted, and when the download was cancelled before it started. */
    @Test
    public void openedStreamIsClosed() throws Exception {
        File dir = folder.newFolder("issues");
        final List<String> closed = new ArrayList<>();
        // openInputStream is overridden to serve the in-memory bytes, and its close records the
        // URL, so the test sees each stream that was closed.
        BaseHttpFileDownloader downloader = new BaseHttpFileDownloader() {
            public InputStream openInputStream(final String fileURL) {
                return new ByteArrayInputStream(_plain) {
                    @Override
                    public void close() {
                        closed.add(fileURL);
                    }
                };
            }
        };
        // Extraction is turned off so the body is written as a plain file.
        downloader.setAutomaticallyExtractZIP(false);
        downloader.downloadFile(_base + "/plain.bin", dir.getPath(), null);
        assertArrayEquals(_plain, Files.readAllBytes(new File(dir, "plain.bin").toPath()));
        // Cancelled before the next downloadFile; that stream is still opened and still closed, as
        // the second URL in closed shows.
        downloader.cancel();
        downloader.downloadFile(_base + "/slow.bin", dir.getPath(), null);
        assertEquals(Arrays.asList(_base + "/plain.bin", _base + "/slow.bin"), closed);
    }

    private static List<String> sorted(String[] names) {
        // Sorts in place because File.list returns names in no set order.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
