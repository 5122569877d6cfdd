package com.ralvavan.dp.kioskwidgets.model.utils;

/**
 * The two URLs of an image: the cached one (the image at the server's default size, shown while
 * waiting when already held) and the requested one (the image at the size asked for).
 */
public class CoverURL {

    protected final String _cachedURL;
    protected final String _requestedURL;

    public CoverURL(String cachedURL, String requestedURL) {
        _cachedURL = cachedURL;
        _requestedURL = requestedURL;
    }

    public String getCachedURL() {
        return _cachedURL;
    }

    public String getRequestedURL() {
        return _requestedURL;
    }
}
