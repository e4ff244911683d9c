/*
 * Replacement of Downloader (com.download.library, Justson), which Maven Central does not serve: the
 * download callbacks, all called on the main thread. onResult gets null as throwable on success, the
 * file's Uri and the URL as given to url(..).
 */
package com.download.library;

import android.net.Uri;

public class DownloadListenerAdapter {

    public void onProgress(String url, long downloaded, long length, long usedTime) {
    }

    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}
