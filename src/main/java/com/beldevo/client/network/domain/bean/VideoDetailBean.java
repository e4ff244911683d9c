/*
 * Holds the video detail reply: EntityObject is one video with its text fields, comment count,
 * video url and id. Data is a list of short entries, each with coverpic, title and id. Gson fills
 * both from the JSON keys of the same names. A key the reply leaves out leaves its field at the
 * Java default, which is null for objects and lists and 0 for ints.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VideoDetailBean implements Serializable {
    /**
     * Null when the reply has no EntityObject key, so a reader needs to check it before calling
     * any of its getters.
     */
    private EntityObjectBean EntityObject;
    /**
     * Null, not empty, when the Data key is absent; an empty JSON array gives a list of size 0
     * instead.
     */
    private List<DataBean> Data;

    public EntityObjectBean getEntityObject() {
        return EntityObject;
    }

    public void setEntityObject(EntityObjectBean EntityObject) {
        this.EntityObject = EntityObject;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * addtime is kept as the raw String of the reply; nothing in this class parses it as a date.
     */
    public static class EntityObjectBean implements Serializable {
        private String title;
        private String author;
        private String addtime;
        private String introduce;
        /**
         * commentnum and id are ints, so a key missing from the object leaves 0, which cannot be
         * told apart from a zero the server sent.
         */
        private int commentnum;
        private String videourl;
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

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public void setCommentnum(int commentnum) {
            this.commentnum = commentnum;
        }

        public String getVideourl() {
            return videourl;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Serializable like the enclosing bean, so the whole reply, lists included, can go through
     * Java serialization.
     */
    public static class DataBean implements Serializable {
        private String coverpic;
        private String title;
        private int id;

        public String getCoverpic() {
            return coverpic;
        }

        public void setCoverpic(String coverpic) {
            this.coverpic = coverpic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
