/*
 * Supplies the network half of the base downloader with HttpURLConnection. The base downloadFile
 * calls openInputStream, which opens the connection, records a positive Content-Length as the
 * total size and returns the body stream only on HTTP 200. The connection is kept in a field
 * shared by both methods; the overriding downloadFile disconnects it once the base download ends.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP Download utilities.
 *
 */
public class HttpDownloadUtils extends BaseHttpFileDownloader
{
    HttpURLConnection _httpURLConnection;

    @Override
    public void downloadFile (@NonNull String fileURL, @NonNull String directorySavePath, @Nullable String saveFileName) throws Exception
    {
        try
        {
            super.downloadFile(fileURL, directorySavePath, saveFileName);
        }
        finally
        {
            // Runs even when the base download throws.
            if (_httpURLConnection != null)
            {
                // Disconnect happens only after the base class has closed the stream and notified
                // listeners.
                _httpURLConnection.disconnect();
            }
        }
    }

    @Override
    public InputStream openInputStream (@NonNull String fileUrl) throws HttpException, IOException
    {
        InputStream in = null;
        try
        {
            _totalLoadedBytes = 0;
            // Reset to 0 rather than -1; when the header is absent, getContentLength returns -1,
            // the check below fails and the size stays 0.
            _lengthOfFile = 0;

            URL url = new URL(fileUrl);
            _httpURLConnection = (HttpURLConnection) url.openConnection();

            long clen = _httpURLConnection.getContentLength();
            if (clen > 0)
            {
                _lengthOfFile = clen;
            }

            if (_httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                in = _httpURLConnection.getInputStream();
            }
            else
            {
                // Any status other than 200, such as a 404 or a 304, becomes an HttpException
                // carrying that code.
                throw new HttpException(_httpURLConnection.getResponseCode());
            }

        }
        catch (MalformedURLException e)
        {
            // A malformed URL is only printed, so the method returns null in that case.
            e.printStackTrace();
        }

        return in;
    }

}
