/*
 * Receives the outcome of a send; HttpRequestSender calls at most one of these per request, on an
 * OkHttp worker thread.
 */
package app.net.http;

public interface ResultCallback {
    void onSuccess(RequestResponse response);

    void onError(RequestError error);
}
