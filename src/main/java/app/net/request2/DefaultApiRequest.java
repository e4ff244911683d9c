package app.net.request2;

/**
 * Base for the endpoint classes: every subclass defaults to HTTPS on newapi.store.example unless
 * it overrides these.
 */
public abstract class DefaultApiRequest extends ApiRequest {
    @Override
    public boolean isHttps() {
        return true;
    }

    @Override
    public String getHost() {
        return "newapi.store.example";
    }
}
