/*
 * Carries one reply's list of article entries, with no status code or single object beside it.
 * Gson fills the list and creates each entry from its static nested type; nothing is computed or
 * checked.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class ArticleListBean implements Serializable {
    /**
     * Null when the reply has no such key; getData returns this list itself, so a caller's edits
     * reach the bean.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Static and Serializable so that Gson can build entries without an outer instance, and so
     * that serializing the bean also serializes each entry.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String title;
        private String yetai;
        private String from;
        /**
         * pubTime is text kept exactly as sent, so any ordering on it is string ordering unless it
         * is parsed first.
         */
        private String pubTime;
        /**
         * hits and cmtNum are ints, so a missing key reads as 0 and a non-numeric value fails the
         * parse.
         */
        private int hits;
        private String imageUrl;
        private String adUrl;
        private int cmtNum;
        private String classext;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getPubTime() {
            return pubTime;
        }

        public void setPubTime(String pubTime) {
            this.pubTime = pubTime;
        }

        public int getHits() {
            return hits;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public int getCmtNum() {
            return cmtNum;
        }

        public void setCmtNum(int cmtNum) {
            this.cmtNum = cmtNum;
        }

        public String getClassext() {
            return classext;
        }

        public void setClassext(String classext) {
            this.classext = classext;
        }
    }
}
