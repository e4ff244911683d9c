package app.net.task;

import java.util.Map;

/**
 * Per-request settings holder: target type, request id and headers; nothing here sets defaults, so
 * unset fields stay null or zero.
 */
public class RequestConfig {

    private Class targetType;
    private long requestId;
    private Map<String, String> headers;

    public Class getTargetType() {
        return targetType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setTargetType(Class targetType) {
        this.targetType = targetType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
