/*
 * Holds an article list decoded from a server reply. Each Data item has title, from, publish time,
 * comment count, image and id. SubjectDetailBean.Data extends this Data class, so any change to
 * its fields also changes that reply's items.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class SubArticleListBean implements Serializable {
    private List<Data> Data;

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    /**
     * The field and this nested type are both called Data; Java resolves each use by context, so
     * getData returns the list, not a single item.
     */
    public static class Data implements Serializable {
        private String title;
        private String from;
        private String pubTime;
        /**
         * cmtNum is an int, so a missing key reads as 0.
         */
        private int cmtNum;
        private String imageUrl;
        private int id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public int getCmtNum() {
            return cmtNum;
        }

        public void setCmtNum(int cmtNum) {
            this.cmtNum = cmtNum;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
