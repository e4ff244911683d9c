package app.net.task;

import java.util.Map;

/**
 * Per-request settings holder: target type, timeout and headers; nothing here sets defaults, so
 * unset fields stay null or zero.
 */
public class RequestConfig {

    private Class targetType;
    private long timeout;
    private Map<String, String> headers;

    public Class getTargetType() {
        return targetType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTargetType(Class targetType) {
        this.targetType = targetType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
