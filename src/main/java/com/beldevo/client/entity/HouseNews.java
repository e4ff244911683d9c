/*
 * Holds one item with title, time and imgUrl as text and an int type, each with a plain getter and
 * setter and no logic.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class HouseNews implements Serializable {
    private String title;
    private String time;
    private String imgUrl;
    /**
     * type defaults to 0 when the key is missing, and no enum in this class names its values.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
