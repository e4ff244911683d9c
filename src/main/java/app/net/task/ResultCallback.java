package app.net.task;

/**
 * Receives a finished request's result with its target type and timeout.
 */
public interface ResultCallback {

    void onResult(Class targetType, long timeoutDuration, Object retData);
}
