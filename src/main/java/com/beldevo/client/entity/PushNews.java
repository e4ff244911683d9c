/*
 * Holds one pushed item as five text fields, each with a plain getter and setter and no logic.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class PushNews implements Serializable {
    /**
     * belong is a String here, unlike the int belong of HeadNews, so a check must compare it with
     * text such as "1", not with the number 1.
     */
    private String belong;
    private String title;
    private String imgUrl;
    private String url;
    private String time;

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
