/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * HttpUtils, real HTTP with HttpURLConnection on background threads, callbacks on the main looper.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests. GET carries the query-string parameters on the URL; POST also sends the body
 * parameters, url-encoded or as multipart/form-data when a File is among them.
 * <p>
 * The JVM system property {@code beldevo.server} (for example {@code http://127.0.0.1:18080}),
 * when set, replaces scheme, host and port of every request URL; see {@link #rewriteUrl}.
 * <p>
 * xUtils kept GET replies in a memory cache for the expiry set by configCurrentHttpCacheExpiry
 * (60 s by default); this replacement keeps none, so every request reaches the server.
 */
public class HttpUtils {

    /** The property naming the server that takes every request. */
    public static final String SERVER_PROPERTY = "beldevo.server";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    /** Cookies of this instance, as the client of each xUtils HttpUtils kept its own. */
    private final CookieManager ownCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private CookieManager cookies = ownCookies;

    /**
     * With the system property {@code beldevo.server} set, returns url with its scheme, host and
     * port replaced by the property's (path, query and fragment kept); otherwise, or for a url
     * without a scheme, returns url unchanged.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme <= 0 || !url.substring(0, scheme).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            return url;
        }
        int rest = scheme + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
            rest++;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(rest);
    }

    /** Accepted for the callers; no reply is cached (see the class comment). */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    /** null goes back to this instance's own cookies. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        cookies = cookieStore == null ? ownCookies : new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, rewriteUrl(url), params, callBack, cookies);
        handler.start(EXECUTOR);
        return handler;
    }
}
