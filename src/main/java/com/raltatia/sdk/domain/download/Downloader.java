/*
 * download fetches a URL with request headers and an int flag; the listener set through
 * setListener receives progress and the final result.
 */
package com.raltatia.sdk.domain.download;

import app.measure.UploadResult;

import java.util.Map;

public interface Downloader {

    void download(String url, Map<String, String> headers, int flags);

    void setListener(DownloadListener downloadListener);

    public interface DownloadListener {
        void onDownloadProgress(int totalBytesDownloaded, int totalBytes);

        void onDownloadResult(UploadResult result);
    }
}
