/*
 * Stand-in for GeTui push (com.igexin.sdk), which Maven Central does not serve: a pass-through message
 * and its payload bytes.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    /**
     * Only the payload is kept; the SDK class also carries task and message ids.
     */
    private byte[] payload;

    public GTTransmitMessage() {
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
