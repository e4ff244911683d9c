package app.net.http;

import androidx.annotation.NonNull;

import app.net.request2.ApiRequest;

import com.beldevo.client.vip.http.request.HttpMethod;

import f.b0;
import f.d0;
import f.e_2;
import f.f_2;
import f.s;
import f.u;
import f.z;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends an ApiRequest and reports the outcome to a ResultCallback. Only GET and POST requests are
 * handled.
 */
public class HttpRequestSender implements RequestExecutor {

    private z client;

    public HttpRequestSender() {
        client = new z.b_2()
                .E(false)
                .f(30, TimeUnit.SECONDS)
                .i(20, TimeUnit.SECONDS)
                .C(20, TimeUnit.SECONDS)
                .J(20, TimeUnit.SECONDS)
                .d();
    }

    /**
     * Every entry in objectParams becomes a header, using the value's toString(). A null value
     * throws NullPointerException before anything is sent.
     */
    @Override
    public void send(ApiRequest request, ResultCallback callback) {
        b0.a_2 rb = new b0.a_2();
        u.a_2 hb = new u.a_2();
        // object params are sent as headers
        request.objectParams.forEach((k, v) -> hb.b(k, v.toString()));
        // For GET, stringParams are already part of the query string built by buildUrl(), so no
        // body is attached.
        if (request.getMethod() == HttpMethod.GET) {
            rb.q(request.buildUrl())
                    .f()
                    .i(hb.h())
                    .b();
        } else if (request.getMethod() == HttpMethod.POST) {
            // string params are sent as form body
            s.a_2 fb = new s.a_2();
            // For POST, buildUrl() adds no query string, so stringParams reach the server only
            // through this form body.
            request.stringParams.forEach((k, v) -> fb.a(k, v));
            rb.q(request.buildUrl()).l(fb.c())
                    .i(hb.h())
                    .b();
        } else {
            // Any method other than GET or POST returns here without sending anything and without
            // calling the callback.
            return;
        }

        client.a(rb.b()).p(new f_2() {
            @Override
            public void onFailure(@NonNull e_2 call, @NonNull IOException e) {
                System.out.println("onFailure---" + e.getMessage());
                // A null callback is allowed. The result is then dropped after logging.
                if (callback != null) {
                    // Code -1 marks a failure with no HTTP status, so it cannot clash with a real
                    // status code.
                    RequestError error = new RequestError(-1, e.getMessage());
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(@NonNull e_2 call, @NonNull d0 response) throws IOException {
                System.out.println("onResponse---" + response.l() + "---" + response.u0().k());
                if (callback != null) {
                    // Only status 200 counts as success. Any other status, including other 2xx
                    // codes, goes to onError with that status as the code.
                    if (response.l() == 200) {
                        RequestResponse requestResponse = new RequestResponse(response.g().m0(),response.k0().toString(),request,response.l(),response.n0());
                        callback.onSuccess(requestResponse);
                    } else {
                        RequestError error = new RequestError(response.l(), response.n0());
                        callback.onError(error);
                    }
                }
            }
        });
    }
}
