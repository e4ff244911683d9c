/*
 * Replacement of the xUtils 2 library (com.lidroid.xutils, not served by Maven Central):
 * HttpHandler, one request made with HttpURLConnection on a background thread.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * A request in flight, returned by HttpUtils.send. Callbacks reach the main looper; after
 * cancel() none are delivered.
 */
public class HttpHandler<T> {

    private static final int TIMEOUT_MILLIS = 15 * 1000;
    /** Least time between two onLoading calls, apart from the last one. */
    private static final long RATE_MILLIS = 1000;
    private static final String UTF_8 = "UTF-8";

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final CookieManager cookies;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private long lastLoading;
    private long lastCurrent = -1;

    /** Used by HttpUtils.send; url is the final address (already rewritten for the server). */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, CookieManager cookies) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.cookies = cookies;
    }

    /** Used by HttpUtils.send. */
    public void start(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    private void perform() {
        String address;
        try {
            address = buildUrl();
        } catch (UnsupportedEncodingException e) {
            fail(new HttpException(e));
            return;
        }
        if (callBack != null) {
            callBack.setRequestUrl(address);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            URL target = new URL(address);
            URI uri = new URI(target.getProtocol(), null, target.getHost(), target.getPort(),
                    target.getPath(), null, null);
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, List<String>> e
                    : cookies.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                for (String v : e.getValue()) {
                    conn.addRequestProperty(e.getKey(), v);
                }
            }
            if (method == HttpRequest.HttpMethod.POST) {
                writeBody(conn);
            }
            final int code = conn.getResponseCode();
            cookies.put(uri, conn.getHeaderFields());
            if (code >= 300) {
                String reason = conn.getResponseMessage();
                conn.disconnect();
                fail(new HttpException(code, reason));
                return;
            }
            byte[] body = readBody(conn);
            final String text = new String(body, charsetOf(conn.getContentType()));
            conn.disconnect();
            deliver(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(code, (T) text));
                }
            });
        } catch (IOException | URISyntaxException | RuntimeException e) {
            fail(new HttpException(e));
        }
    }

    private void fail(final HttpException error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private void deliver(final Runnable call) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    call.run();
                }
            }
        });
    }

    private void loading(final long total, final long current, final boolean isUploading,
                         boolean last) {
        long now = System.currentTimeMillis();
        if (last ? current == lastCurrent : now - lastLoading < RATE_MILLIS) {
            return;
        }
        lastLoading = now;
        lastCurrent = current;
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, isUploading);
            }
        });
    }

    private String buildUrl() throws UnsupportedEncodingException {
        if (params == null || params.queryStringParams.isEmpty()) {
            return url;
        }
        String query = encode(params.queryStringParams);
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String encode(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], UTF_8)).append('=');
            if (p[1] != null) {
                sb.append(URLEncoder.encode(p[1], UTF_8));
            }
        }
        return sb.toString();
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (params != null && !params.fileParams.isEmpty()) {
            writeMultipart(conn);
            return;
        }
        byte[] form = params == null ? new byte[0] : encode(params.bodyParams).getBytes(UTF_8);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setFixedLengthStreamingMode(form.length);
        OutputStream out = conn.getOutputStream();
        out.write(form);
        out.close();
    }

    private void writeMultipart(HttpURLConnection conn) throws IOException {
        String boundary = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (String[] p : params.bodyParams) {
            text.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + (p[1] == null ? "" : p[1]) + "\r\n").getBytes(UTF_8));
        }
        byte[] textParts = text.toByteArray();
        byte[][] fileHeads = new byte[params.fileParams.size()][];
        File[] files = params.fileParams.values().toArray(new File[0]);
        int i = 0;
        long total = textParts.length;
        for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
            fileHeads[i] = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + e.getValue().getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8);
            total += fileHeads[i].length + e.getValue().length() + 2;
            i++;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);
        total += end.length;

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        long current = 0;
        loading(total, current, true, false);
        out.write(textParts);
        current += textParts.length;
        byte[] buf = new byte[8192];
        for (i = 0; i < files.length; i++) {
            out.write(fileHeads[i]);
            current += fileHeads[i].length;
            InputStream in = new FileInputStream(files[i]);
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buf, 0, n);
                    current += n;
                    loading(total, current, true, false);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(UTF_8));
            current += 2;
        }
        out.write(end);
        current += end.length;
        out.close();
        loading(total, current, true, true);
    }

    private byte[] readBody(HttpURLConnection conn) throws IOException {
        long total = conn.getContentLengthLong();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                loading(total, current, false, false);
            }
            loading(total, current, false, true);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown name: fall back to UTF-8
                    }
                }
            }
        }
        return Charset.forName(UTF_8);
    }
}
