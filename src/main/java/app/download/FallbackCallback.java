package app.download;

import android.util.Log;

import i.b_2;
import i.d_2;
import i.q;

/**
 * Handler for the single retry. There is no further retry after this one.
 */
public class FallbackCallback implements d_2 {

    public final Callback callback;

    public FallbackCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a(b_2 call, Throwable t) {
        Log.i("info2","onFailure2="+t.toString());
        // After the second failure, listeners receive a null result. This still clears busy and
        // lets the queue move on.
        RequestDispatcher.dispatchResult(callback.dispatcher, callback.config.getTargetType(), callback.config.getTimeout(), null);
    }

    @Override
    public void b(b_2 call, q response) {
        Log.i("info2","onResponse2="+response.toString());
        RequestDispatcher.dispatchResult(callback.dispatcher, callback.config.getTargetType(), callback.config.getTimeout(), response.a());
    }

}
