/*
 * Carries a list of entries read from the reply's Data array, each with title, yetai, author,
 * publish time, picture and an int id. It has the field set of a VipEbookTuijianListBean entry
 * plus yetai, but the types are separate classes and cannot be passed in each other's place.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipNewsListBean implements Serializable {
    /**
     * Null when the reply has no Data key; callers must check before reading its size.
     */
    private List<Data> Data;

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    public static class Data implements Serializable {
        private String title;
        private String yetai;
        private String author;
        private String pubTime;
        private String pic;
        private int id;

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

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPubTime() {
            return pubTime;
        }

        public void setPubTime(String pubTime) {
            this.pubTime = pubTime;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
