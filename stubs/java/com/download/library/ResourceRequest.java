/*
 * Replacement of Downloader (com.download.library, Justson), which Maven Central does not serve: one
 * download. The bytes go to "<target>.download" first and are moved onto the target only when complete,
 * so a failed download leaves no partial file under the target's name. setUniquePath(true) writes to
 * "name(1).ext", "name(2).ext" ... when the target exists; with false the target is replaced.
 * setForceDownload(true), downloading whatever the network type, is the only behaviour: this replacement
 * has no network-type check.
 */
package com.download.library;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Unlike the library, this class can rewrite the address it fetches (see serverUrl): only the
 * scheme, host and port change, and the listener and Extra still get the URL as given.
 */
public class ResourceRequest {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File target;
    private String url;
    private boolean uniquePath = true;

    ResourceRequest(ExecutorService executor) {
        this.executor = executor;
    }

    public ResourceRequest url(String url) {
        this.url = url;
        return this;
    }

    public ResourceRequest target(File target) {
        this.target = target;
        return this;
    }

    public ResourceRequest setUniquePath(boolean uniquePath) {
        this.uniquePath = uniquePath;
        return this;
    }

    public ResourceRequest setForceDownload(boolean force) {
        return this;
    }

    public void enqueue(final DownloadListenerAdapter listener) {
        final String givenUrl = url;
        final File file = resolveTarget();
        final Extra extra = new Extra(givenUrl, file);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    download(givenUrl, file, listener);
                } catch (Throwable t) {
                    error = t;
                }
                final Throwable result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(result, Uri.fromFile(file), givenUrl, extra);
                        }
                    }
                });
            }
        });
    }

    private File resolveTarget() {
        File file = target;
        if (uniquePath && file.exists()) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; file.exists(); i++) {
                file = new File(file.getParentFile(), base + "(" + i + ")" + ext);
            }
        }
        return file;
    }

    private void download(final String givenUrl, File file, final DownloadListenerAdapter listener) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File part = new File(file.getPath() + ".download");
        final long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(givenUrl)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + givenUrl);
            }
            final long length = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = SystemClock.elapsedRealtime();
                    if (listener != null && (now - lastReport >= 200 || done == length)) {
                        lastReport = now;
                        final long downloaded = done;
                        final long used = now - start;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(givenUrl, downloaded, length, used);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (length >= 0 && part.length() != length) {
                throw new IOException("incomplete download: " + part.length() + " of " + length + " bytes");
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("cannot replace " + file);
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move download to " + file);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    /** The URL with scheme, host and port taken from the "beldevo.server" property when it is set. */
    static String serverUrl(String url) {
        // Trailing slashes of the property are dropped. Then everything from the first '/', '?' or
        // '#' after "://" is appended. A URL that has only a host gives the bare server value, and
        // a URL without "://" is returned unchanged.
        String server = System.getProperty("beldevo.server");
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
