/*
 * Holds one top item as text fields and the ints ctype, cmtNum and id, each with a plain getter
 * and setter. A nested enum pairs five constants with fixed int codes. Nothing here converts ctype
 * to an enum constant; a caller compares ctype with getValue().
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class TopNews implements Serializable {
    /**
     * A missing ctype stays 0, which equals INFORMATION's code, so an item without the key reads
     * as INFORMATION when matched against EnumCtype.
     */
    private int ctype;
    private String imageUrl;
    private String title;
    private String adMemo;
    private String pubTime;
    private String yetai;
    private String from;
    private int cmtNum;
    /**
     * picList is one String, so the JSON value under this key must be a string for Gson to fill
     * it.
     */
    private String picList;
    private int id;
    private String adUrl;

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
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

    public String getAdMemo() {
        return adMemo;
    }

    public void setAdMemo(String adMemo) {
        this.adMemo = adMemo;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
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

    public int getCmtNum() {
        return cmtNum;
    }

    public void setCmtNum(int cmtNum) {
        this.cmtNum = cmtNum;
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

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public static enum EnumCtype {
        /**
         * ADV(100) exists only in this copy of the enum; the same-named enums in MyNotice and
         * SearchNews have no constant for 100.
         */
        INFORMATION(0), GALLERY(2), VIDEO(23), SPECIALCOLUMN(29), ADV(100);

        private final int value;

        EnumCtype(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
