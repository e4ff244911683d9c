/*
 * Holds one entry as four text fields and the int uid, each with a plain getter and setter and no
 * other logic.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class Friend implements Serializable {
    private String netname;
    private String lstitle;
    private String tags;
    private String face;
    /**
     * Without the key, uid stays 0. A field renamed away from its key is not matched by Gson and
     * keeps its default too, with no error raised.
     */
    private int uid;

    public String getNetname() {
        return netname;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public String getLstitle() {
        return lstitle;
    }

    public void setLstitle(String lstitle) {
        this.lstitle = lstitle;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
