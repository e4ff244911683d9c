/*
 * Replacement of Downloader (com.download.library, Justson), which Maven Central does not serve:
 * DownloadImpl.getInstance().with(context).target(file)...url(url).enqueue(listener) downloads the URL over
 * HTTP into the target file on a background thread and reports progress and the result on the main
 * thread. When the JVM system property "beldevo.server" is set (e.g. http://127.0.0.1:18080), the URL's
 * scheme, host and port are replaced by it; the listener still gets the URL as given.
 */
package com.download.library;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadImpl {

    private static final DownloadImpl instance = new DownloadImpl();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Downloader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private DownloadImpl() {
    }

    public static DownloadImpl getInstance() {
        return instance;
    }

    public ResourceRequest with(Context context) {
        return new ResourceRequest(executor);
    }
}
