package app.net.http;

import app.net.request2.ApiRequest;

/**
 * Contract for sending an ApiRequest asynchronously and reporting the outcome to a ResultCallback.
 */
public interface RequestExecutor {
    void send(ApiRequest request, ResultCallback callback);
}
