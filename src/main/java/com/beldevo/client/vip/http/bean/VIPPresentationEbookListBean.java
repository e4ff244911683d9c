/*
 * Carries a list of book entries read from the reply's Data array; each entry holds text fields
 * for title, author, publish time, description, picture and yetai plus an int id. Only Data is
 * mapped here, so Gson skips any Code or Msg keys in the reply rather than failing the parse.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VIPPresentationEbookListBean implements Serializable {
    /**
     * Null when the reply lacks Data, an empty list when it sends an empty array; iterate only
     * after a null check.
     */
    private List<Data> Data;

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    /**
     * Must stay Serializable because serializing the outer bean serializes this list's elements; a
     * non-serializable element type would make Java serialization throw NotSerializableException.
     */
    public static class Data implements Serializable {
        private String title;
        private String author;
        private String pubTime;
        private String describe;
        private String pic;
        private String yetai;
        private int id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getYetai() {
            return yetai;
        }

        public void setYetai(String yetai) {
            this.yetai = yetai;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
