/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve: one piece
 * of player information and its value (a position in milliseconds for the position codes).
 */
package com.aliyun.player.bean;

public class InfoBean {

    private final InfoCode code;
    private final long extraValue;

    public InfoBean(InfoCode code, long extraValue) {
        this.code = code;
        this.extraValue = extraValue;
    }

    public InfoCode getCode() {
        return code;
    }

    public long getExtraValue() {
        return extraValue;
    }
}
