/*
 * Holds one item with title, time and imgUrl as text and elite as an int, each with a plain getter
 * and setter.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class GeneralNews implements Serializable {
    private String title;
    private String time;
    /**
     * elite is an int, so a missing key or a JSON null leaves it 0, which cannot be told apart
     * from a sent 0.
     */
    private int elite;
    private String imgUrl;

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

    public int getElite() {
        return elite;
    }

    public void setElite(int elite) {
        this.elite = elite;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
