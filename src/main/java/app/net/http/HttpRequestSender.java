/*
 * Sends an ApiRequest with OkHttp and turns the outcome into a single ResultCallback call. GET
 * requests carry string params in the URL built by ApiRequest.buildUrl. POST requests carry them
 * as a form body. Object params become headers in both cases. The call is enqueued, so the
 * callback runs later on an OkHttp worker thread; only status 200 reaches onSuccess, while every
 * other status and any I/O failure reach onError.
 */
package app.net.http;

import androidx.annotation.NonNull;

import app.net.request2.ApiRequest;

import com.beldevo.client.vip.http.request.HttpMethod;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpRequestSender implements RequestExecutor {

    private OkHttpClient client;

    public HttpRequestSender() {
        // Failed connections are not retried. A whole call is cut off after 30 seconds even if
        // each connect, read or write step stays within its own 20-second limit. The interceptor
        // rebuilds every outgoing request on the URL returned by HttpUtils.rewriteUrl.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .callTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(com.lidroid.xutils.HttpUtils.rewriteUrl(chain.request().url().toString())).build()))
                .build();
    }

    @Override
    public void send(ApiRequest request, ResultCallback callback) {
        Request.Builder rb = new Request.Builder();
        Headers.Builder hb = new Headers.Builder();
        // object params are sent as headers
        request.objectParams.forEach((k, v) -> hb.add(k, v.toString()));
        if (request.getMethod() == HttpMethod.GET) {
            rb.url(request.buildUrl())
                    .get()
                    .headers(hb.build())
                    .build();
        } else if (request.getMethod() == HttpMethod.POST) {
            // string params are sent as form body
            FormBody.Builder fb = new FormBody.Builder();
            request.stringParams.forEach((k, v) -> fb.add(k, v));
            rb.url(request.buildUrl()).post(fb.build())
                    .headers(hb.build())
                    .build();
        } else {
            // Methods other than GET and POST are not sent, and the callback then gets neither
            // success nor error.
            return;
        }

        client.newCall(rb.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                System.out.println("onFailure---" + e.getMessage());
                if (callback != null) {
                    // Code -1 marks a transport failure such as a timeout, so it cannot clash with
                    // an HTTP status.
                    RequestError error = new RequestError(-1, e.getMessage());
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                System.out.println("onResponse---" + response.code() + "---" + response.request().url());
                try {
                    if (callback != null) {
                        // Only exactly 200 counts as success; a 201 or 204 goes to onError with
                        // its status and reason phrase.
                        if (response.code() == 200) {
                            RequestResponse requestResponse = new RequestResponse(response.body().string(),response.headers().toString(),request,response.code(),response.message());
                            callback.onSuccess(requestResponse);
                        } else {
                            RequestError error = new RequestError(response.code(), response.message());
                            callback.onError(error);
                        }
                    }
                } finally {
                    // Releases the connection even when the callback is null or throws.
                    response.close();
                }
            }
        });
    }
}
