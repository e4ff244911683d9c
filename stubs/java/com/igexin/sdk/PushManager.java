/*
 * Stand-in for GeTui push (com.igexin.sdk), which Maven Central does not serve: there is no push service
 * here, so no client is registered, aliases cannot be unbound and feedback cannot be sent; each call
 * answers false.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return false;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
