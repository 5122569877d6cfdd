/*
 * Supplies the network half of the base downloader with OkHttp. One static client, configured with
 * 20-second connect and read timeouts, serves every instance. openInputStream runs the request
 * synchronously and keeps the response body in a field. On HTTP 200 it records a positive content
 * length and returns the body's byte stream; in every other case it closes the response and
 * throws. The overriding downloadFile closes and clears that body after the base download ends,
 * and cancel only raises the shared flag that the base copy loops poll.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.io.IOUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP Download utilities.
 *
 */
public class OkHttpDownloadUtils extends BaseHttpFileDownloader
{
    static OkHttpClient _client;
    /**
     * Runs once at class load, so every instance and any caller of getOkHttpClient share the same
     * client.
     */
    static
    {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(20, TimeUnit.SECONDS);
        okBuilder.readTimeout(20, TimeUnit.SECONDS);
        _client = okBuilder.build();
    }

    /**
     * This replaces the list created by the base field initializer, which is still empty at this
     * point.
     */
    public OkHttpDownloadUtils()
    {
        // Override progress listener to CopyOnWriteArrayList
        super._progressListeners = new CopyOnWriteArrayList<>();
    }

    public static OkHttpClient getOkHttpClient()
    {
        return _client;
    }

    ResponseBody _responseBody;

    @Override
    public void cancel()
    {
        // only flags the cancellation, the running download stops on its own
        if (_cancel.compareAndSet(false, true))
        {
        }

    }

    @Override
    public void downloadFile (@NonNull String fileURL, @NonNull String directorySavePath, @Nullable String saveFileName) throws Exception
    {
        try
        {
            super.downloadFile(fileURL, directorySavePath, saveFileName);
        }
        finally
        {
            if (_responseBody != null)
            {
                _responseBody.close();
                // Cleared so a later download on the same instance does not close this body a
                // second time.
                _responseBody = null;
            }
        }
    }

    @Override
    public InputStream openInputStream (@NonNull String fileURL) throws HttpException, IOException
    {
        // Only the progress counter is reset here; _lengthOfFile keeps its previous value unless
        // this response reports a positive length.
        _totalLoadedBytes = 0;
        Response response = null;
        try
        {
            Request request = new Request.Builder()
                    .url(fileURL)
                    .build();
            // Runs the call on the calling thread and blocks until headers arrive or a timeout
            // fires.
            response = _client.newCall(request).execute();
            _responseBody = response.body();
            if (_responseBody != null)
            {
                if (response.code() == HttpURLConnection.HTTP_OK)
                {
                    long clen = _responseBody.contentLength();
                    if (clen > 0)
                    {
                        _lengthOfFile = clen;
                    }

                    return _responseBody.byteStream();
                }
            }
            // Reached for a non-200 code, or for a 200 without a body.
            throw new HttpException(response.code());
        }
        catch (Exception e)
        {
            // This catch also receives the HttpException thrown above, so the response is closed
            // before any failure propagates; response is still null if execute itself threw.
            IOUtils.closeQuietly(response);
            throw e;
        }
    }
}
