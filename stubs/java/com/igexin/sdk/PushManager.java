/*
 * Stand-in for GeTui push (com.igexin.sdk), which Maven Central does not serve: there is no push host
 * here, so no push arrives by itself. initialize keeps the app's context, registerPushIntentService the
 * app's service class and bindAlias the alias; only a test's own call hands a payload or a client id to
 * the registered service, as the host would, and with no service registered nothing is delivered.
 * Aliases cannot be unbound and feedback cannot be sent; those calls answer false.
 */
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> service;
    private String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> service) {
        this.service = service;
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return false;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }

    /** For tests only: the registered service class. */
    public Class<? extends GTIntentService> getServiceForTests() {
        return service;
    }

    /** For tests only: the bound alias. */
    public String getAliasForTests() {
        return alias;
    }

    /** For tests only: hands a pass-through payload to the registered service, as the host would. */
    public void sendPayloadForTests(byte[] payload) throws ReflectiveOperationException {
        if (service != null) {
            GTTransmitMessage msg = new GTTransmitMessage();
            msg.setPayload(payload);
            // The service is built with its no-argument constructor instead of being started, so
            // it runs with no base context.
            service.getDeclaredConstructor().newInstance().onReceiveMessageData(context, msg);
        }
    }

    /** For tests only: hands a new client id to the registered service, as the host would. */
    public void sendClientIdForTests(String clientid) throws ReflectiveOperationException {
        if (service != null) {
            service.getDeclaredConstructor().newInstance().onReceiveClientId(context, clientid);
        }
    }
}
