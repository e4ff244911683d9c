package app.net.task;

import java.util.Map;

/**
 * Per-request settings holder: target type, request id and params; nothing here sets defaults, so
 * unset fields stay null or zero.
 */
public class RequestConfig {

    private Class targetType;
    private long requestId;
    private Map<String, String> params;

    public Class getTargetType() {
        return targetType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setTargetType(Class targetType) {
        this.targetType = targetType;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
