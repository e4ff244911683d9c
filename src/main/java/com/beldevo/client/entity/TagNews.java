/*
 * Holds one tagged item as text fields and the ints cmtNum, hits, ctype and id, each with a plain
 * getter and setter and no logic. It shares most fields with TopNews, but it has hits and lacks
 * the ad fields and the enum.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class TagNews implements Serializable {
    private int cmtNum;
    private int hits;
    private String pubTime;
    /**
     * ctype is a bare int with no enum in this class, and a missing key leaves it 0.
     */
    private int ctype;
    private String yetai;
    private String from;
    private String imageUrl;
    private String title;
    /**
     * picList is one String, so the JSON value must be a string. An array under this key makes
     * Gson throw instead of filling the field.
     */
    private String picList;
    private int id;

    public int getCmtNum() {
        return cmtNum;
    }

    public void setCmtNum(int cmtNum) {
        this.cmtNum = cmtNum;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getYetai() {
        return yetai;
    }

    public void setYetai(String yetai) {
        this.yetai = yetai;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicList() {
        return picList;
    }

    public void setPicList(String picList) {
        this.picList = picList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
