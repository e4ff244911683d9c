// Replacement of the app's server: one HTTP request as the local server's handlers see it.
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request after parsing: method, path as sent, query and body parameters in one map (body wins
 * on a clash), uploaded files, and the server's in-memory state.
 */
public class Request {

    /** One uploaded file part of a multipart body. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        public Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    private final JsonObject state;

    Request(String method, String path, JsonObject state) {
        this.method = method;
        this.path = path;
        this.state = state;
    }

    /** The whole mutable state, one object per area. */
    public JsonObject state() {
        return state;
    }

    /** One area of the state, e.g. "account". */
    public JsonObject area(String name) {
        return state.getAsJsonObject(name);
    }

    /** The parameter, matched case-insensitively (the code mixes "userid" and "UserId"), or "". */
    public String param(String name) {
        String value = params.get(name);
        if (value == null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    value = e.getValue();
                    break;
                }
            }
        }
        return value == null ? "" : value.trim();
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
