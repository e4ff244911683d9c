/*
 * Base for every endpoint. Subclasses supply host, path, method and scheme, callers add parameters
 * by chaining putParam and putObject, and HttpRequestSender reads the two public maps.
 */
package app.net.request2;

import com.beldevo.client.vip.http.request.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest {

    public Map<String, String> stringParams = new HashMap<>();
    public Map<String, Object> objectParams = new HashMap<>();

    public ApiRequest putObject(String key, Object value) {
        objectParams.put(key, value);
        return this;
    }

    /**
     * Converts with value.toString() at once, so a null value throws NullPointerException.
     */
    public ApiRequest putParam(String key, Object value) {
        stringParams.put(key, value.toString());
        return this;
    }

    public String buildUrl() {
        // A one-element array lets the forEach lambda reassign the string, which a plain local
        // variable could not.
        String[] url = {""};

        if (isHttps()) {
            url[0] = "https://" + getHost() + getPath();
        } else {
            url[0] = "http://" + getHost() + getPath();
        }

        if (getMethod() == HttpMethod.GET && stringParams.size() > 0) {
            url[0] = url[0] + "?";
            stringParams.forEach((k, v) -> {
                url[0] = url[0] + encode(k) + "=" + encode(v) + "&";
            });
            url[0] = url[0].substring(0, url[0].length() - 1);
        }
        return url[0];
    }

    private static String encode(String s) {
        try {
            // UTF-8 must be supported by every Java platform, so the catch should not run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    public abstract String getHost();

    public abstract String getPath();

    public abstract HttpMethod getMethod();

    public abstract boolean isHttps();

}
