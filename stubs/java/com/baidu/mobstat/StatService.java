/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which Maven Central does not serve:
 * analytics are collected nowhere, so every call does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.Map;

public class StatService {

    private StatService() {
    }

    public static void init(Context context, String appKey, String channel) {
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
    }

    public static void autoTrace(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
    }
}
