/*
 * Stand-in for the Alipay SDK (com.alipay.sdk), which Maven Central does not serve. Billing answers
 * unpaid: payV2 returns resultStatus "6001" (the user cancelled), memo "用户取消" and an empty result,
 * without paying anything. Only a test may change the answer, through setResultStatusForTests.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static volatile String resultStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus later payV2 calls return; null restores "6001". */
    public static void setResultStatusForTests(String status) {
        resultStatus = status == null ? CANCELLED : status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = resultStatus;
        result.put("resultStatus", status);
        result.put("memo", CANCELLED.equals(status) ? "用户取消" : "");
        result.put("result", "");
        return result;
    }
}
