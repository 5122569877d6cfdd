package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;

/**
 * A source of an issue with its download state: started, running, cancelling, done, readable (the
 * first part is there), and the progress in percent of the whole and of the first part.
 */
public class SourceKiosk extends Source {

    private boolean _downloadStarted;
    private boolean _downloading;
    private boolean _downloaded;
    private boolean _downloadCancelling;
    private boolean _readable;
    private int _globalDownloadProgress;
    private int _firstPartDownloadProgress = -1;

    public SourceKiosk(Source source) {
        super(source);
    }

    public boolean isDownloading() {
        return _downloading;
    }

    public boolean isReadable() {
        return _readable;
    }

    public int getGlobalDownloadProgress() {
        return _globalDownloadProgress;
    }

    /**
     * -1 while unknown.
     */
    public int getFirstPartDownloadProgress() {
        return _firstPartDownloadProgress;
    }

    public void setDownloadStarted(boolean downloadStarted) {
        _downloadStarted = downloadStarted;
    }

    public void setDownloading(boolean downloading) {
        _downloading = downloading;
    }

    public void setDownloaded(boolean downloaded) {
        _downloaded = downloaded;
    }

    public void setDownloadCancelling(boolean downloadCancelling) {
        _downloadCancelling = downloadCancelling;
    }

    public void setReadable(boolean readable) {
        _readable = readable;
    }

    public void setGlobalDownloadProgress(int globalDownloadProgress) {
        _globalDownloadProgress = globalDownloadProgress;
    }

    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        _firstPartDownloadProgress = firstPartDownloadProgress;
    }
}
