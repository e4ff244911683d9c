package app.net.task;

/**
 * Receives a finished request's result with its target type and request id.
 */
public interface ResultCallback {

    void onResult(Class targetType, long requestId, Object result);
}
