/*
 * Holds one item as title, time and place text fields and an int type, each with a plain getter
 * and setter and no logic.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class Train implements Serializable {
    private String title;
    /**
     * type stays 0 when the key is missing or null, and this class defines no names for its
     * values.
     */
    private int type;
    private String time;
    private String place;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
