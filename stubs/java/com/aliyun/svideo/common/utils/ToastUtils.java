/*
 * Replacement of ToastUtils from Aliyun's player demo modules (com.aliyun.svideo.common), which Maven
 * Central does not serve: shows a short toast.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
