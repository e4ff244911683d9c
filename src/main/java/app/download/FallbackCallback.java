/*
 * Handles the second and last attempt of a request whose first try failed. Either outcome is
 * reported through the first attempt's dispatcher and config, and the result is null when this
 * retry fails as well.
 */
package app.download;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

public class FallbackCallback implements retrofit2.Callback {

    public final Callback callback;

    public FallbackCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.i("info2","onFailure2="+t.toString());
        RequestDispatcher.dispatchResult(callback.dispatcher, callback.config.getTargetType(), callback.config.getRequestId(), null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Log.i("info2","onResponse2="+response.toString());
        RequestDispatcher.dispatchResult(callback.dispatcher, callback.config.getTargetType(), callback.config.getRequestId(), response.body());
    }

}
