package app.download;

import android.util.Log;

import app.net.task.RequestConfig;

import retrofit2.Call;
import retrofit2.Response;

/**
 * First-attempt handler for a dispatched call. A success is broadcast directly, and a failure is
 * retried exactly once.
 */
public class Callback implements retrofit2.Callback {

    public final RequestDispatcher dispatcher;

    public final RequestConfig config;

    public Callback(RequestDispatcher dispatcher, RequestConfig config) {
        this.dispatcher = dispatcher;
        this.config = config;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.i("info2","onFailure="+t.toString());
        // Retry the failed call once.
        Call clone = call.clone();
        clone.enqueue(new FallbackCallback(this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.i("info2","onResponse="+response.toString());
        // The response body is broadcast together with the original request's target type and
        // request id.
        RequestDispatcher.dispatchResult(dispatcher, config.getTargetType(), config.getRequestId(), response.body());
    }

}
