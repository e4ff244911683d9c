/*
 * Carries a failed request's code and message to ResultCallback.onError. HttpRequestSender sets
 * code to -1 with the exception message for I/O failures, or to the HTTP status and reason phrase
 * otherwise.
 */
package app.net.http;

public class RequestError {

    private int code;

    private String message;

    public RequestError() {
    }

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "RequestError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
