/*
 * Holds a successful reply as HttpRequestSender builds it: the body as text, the headers as one
 * string, the ApiRequest that produced it, and the HTTP status and reason phrase.
 */
package app.net.http;

import app.net.request2.ApiRequest;

public class RequestResponse {

    /**
     * Whole response body read as a string; RequestManager parses it with Gson.
     */
    private String data;

    /**
     * Text from OkHttp's Headers.toString rather than a map, so a single header is read by parsing
     * this string.
     */
    private String header;

    private ApiRequest request;

    /**
     * Always 200 when built by HttpRequestSender, because any other status becomes a RequestError.
     */
    private int stateCode;

    private String stateMessage;

    public RequestResponse() {
    }

    public RequestResponse(String data, String header, ApiRequest request, int stateCode, String stateMessage) {
        this.data = data;
        this.header = header;
        this.request = request;
        this.stateCode = stateCode;
        this.stateMessage = stateMessage;
    }

    public String getData() {
        return this.data;
    }

    public String getHeader() {
        return this.header;
    }

    public ApiRequest getRequest() {
        return this.request;
    }

    public int getStateCode() {
        return this.stateCode;
    }

    public String getStateMessage() {
        return this.stateMessage;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setRequest(ApiRequest request) {
        this.request = request;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateMessage(String stateMessage) {
        this.stateMessage = stateMessage;
    }

    @Override
    public String toString() {
        return "RequestResp{" +
                "data='" + data + '\'' +
                ", header='" + header + '\'' +
                ", request=" + request +
                ", stateCode=" + stateCode +
                ", stateMessage='" + stateMessage + '\'' +
                '}';
    }
}
