/*
 * Holds one item as four text fields and a boolean hasImg, each with a plain getter and setter.
 * Inside this package the simple name Thread means this class, so code here must write
 * java.lang.Thread to reach the platform class.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class Thread implements Serializable {
    private String title;
    private String nickName;
    /**
     * readNo and replyNo are text, not numbers, so they are shown as sent.
     */
    private String readNo;
    private String replyNo;
    private boolean hasImg;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getReadNo() {
        return readNo;
    }

    public void setReadNo(String readNo) {
        this.readNo = readNo;
    }

    public String getReplyNo() {
        return replyNo;
    }

    public void setReplyNo(String replyNo) {
        this.replyNo = replyNo;
    }

    public boolean isHasImg() {
        return hasImg;
    }

    public void setHasImg(boolean hasImg) {
        this.hasImg = hasImg;
    }
}
