/*
 * Holds one reply as four text fields with plain getters and setters; with no id field, two
 * replies with the same values cannot be told apart here.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class BlogReply implements Serializable {
    private String nickName;
    /**
     * time is kept as the text sent; nothing here parses it, and a missing key leaves it null.
     */
    private String time;
    private String content;
    private String face;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
