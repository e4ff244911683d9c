/*
 * Holds one comment as text fields plus the int counters up and id, each with a plain getter and
 * setter and no logic. It keeps both a numeric id and a text userid, and nothing ties the two
 * together.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class Comment implements Serializable {
    private String name;
    private String time;
    private String content;
    /**
     * A JSON null or a missing key leaves up at 0, so 0 also stands for an absent value.
     */
    private int up;
    private String rname;
    private int id;
    private String face;
    /**
     * userid is a String, unlike the int id above, so it must be compared as text.
     */
    private String userid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
