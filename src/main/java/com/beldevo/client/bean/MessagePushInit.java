/*
 * Mutable holder for one push token string, set through the constructor or the setter and read
 * back unchanged.
 */
package com.beldevo.client.bean;

public class MessagePushInit {
    public String huaweitoken;

    public MessagePushInit(String huaweiToken) {
        this.huaweitoken = huaweiToken;
    }

    public String getHuaweitoken() {
        return huaweitoken;
    }

    public void setHuaweitoken(String huaweitoken) {
        this.huaweitoken = huaweitoken;
    }
}
