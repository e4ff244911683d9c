/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve: a playback
 * error and its message.
 */
package com.aliyun.player.bean;

public class ErrorInfo {

    private final String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
