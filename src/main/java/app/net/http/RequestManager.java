/*
 * Singleton entry point that sends an ApiRequest and forwards the outcome to an Android Handler as
 * a Message. On success, what is the HTTP status (200) and obj is the body parsed by Gson into
 * responseClass. On error, what is the error code (-1 or the HTTP status) and obj is the message
 * string, so receivers tell the two apart by what.
 */
package app.net.http;

import android.os.Handler;

import app.net.request2.ApiRequest;

import com.google.gson.Gson;

public class RequestManager {

    public static class SingletonHolder {
        private static RequestManager instance = new RequestManager();

        private SingletonHolder() {
        }

        public static RequestManager get() {
            return instance;
        }
    }

    private Gson gson = new Gson();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return SingletonHolder.get();
    }

    public void sendRequest(ApiRequest request, Handler handler, Class responseClass) {
        new HttpRequestSender().send(request, new ResultCallback() {
            @Override
            public void onSuccess(RequestResponse response) {
                if (handler != null) {
                    handler.obtainMessage(response.getStateCode(),gson.fromJson(response.getData(),responseClass)).sendToTarget();
                }
            }

            @Override
            public void onError(RequestError error) {
                if (handler != null) {
                    handler.obtainMessage(error.getCode(),error.getMessage()).sendToTarget();
                }
            }
        });
    }

}
