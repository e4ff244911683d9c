package app.download;

import android.util.Log;

import app.net.task.RequestConfig;

import i.b_2;
import i.d_2;
import i.q;

/**
 * First-attempt handler for a dispatched call. A success is broadcast directly, and a failure is
 * retried exactly once.
 */
public class Callback implements d_2 {

    public final RequestDispatcher dispatcher;

    public final RequestConfig config;

    public Callback(RequestDispatcher dispatcher, RequestConfig config) {
        this.dispatcher = dispatcher;
        this.config = config;
    }

    @Override
    public void a(b_2 call, Throwable t) {
        Log.i("info2","onFailure="+t.toString());
        // Retry the failed call once.
        b_2 clone = call.clone();
        clone.D(new FallbackCallback(this));
    }

    @Override
    public void b(b_2 call, q response) {
        Log.i("info2","onResponse="+response.toString());
        // The response body is broadcast together with the original request's target type and
        // timeout.
        RequestDispatcher.dispatchResult(dispatcher, config.getTargetType(), config.getTimeout(), response.a());
    }

}
