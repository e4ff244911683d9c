/*
 * Holds one page of moment entries decoded from a server reply. Gson fills Data with DataBean
 * objects, and each DataBean carries its own nested list of ReplyBean comments. The types only
 * store values and compute nothing, so every rule about content lives with the code that reads the
 * getters. Each level implements Serializable, so a whole decoded list, nested replies included,
 * can be written with Java serialization.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class MomentListBean implements Serializable {
    /**
     * Stays null when the reply has no Data key and becomes an empty list for an empty JSON array,
     * so callers that iterate must check for null first.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        /**
         * A missing id key leaves 0, which cannot be told apart from an id of 0 sent by the
         * server.
         */
        private int id;
        private String face;
        private String netname;
        private String addtime;
        private String title;
        private String subcontent;
        /**
         * The counts are kept as String, so a bare number or a quoted number in the JSON both
         * decode here; any arithmetic needs parsing first.
         */
        private String zannum;
        private String commentnum;
        /**
         * These are the nested comments of this entry and are null when the key is absent;
         * commentnum is a separate value and nothing here ties it to the size of this list.
         */
        private List<DataBean.ReplyBean> comments;
        /**
         * Held as one string, not a list, so the JSON value must be a string or number; a JSON
         * array here makes Gson fail the whole parse.
         */
        private String pics;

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

        public String getNetname() {
            return netname;
        }

        public void setNetname(String netname) {
            this.netname = netname;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubcontent() {
            return subcontent;
        }

        public void setSubcontent(String subcontent) {
            this.subcontent = subcontent;
        }

        public String getZannum() {
            return zannum;
        }

        public void setZannum(String zannum) {
            this.zannum = zannum;
        }

        public String getCommentnum() {
            return commentnum;
        }

        public void setCommentnum(String commentnum) {
            this.commentnum = commentnum;
        }

        public List<DataBean.ReplyBean> getComments() {
            return comments;
        }

        public void setComments(List<DataBean.ReplyBean> comments) {
            this.comments = comments;
        }

        public String getPics() {
            return pics;
        }

        public void setPics(String pics) {
            this.pics = pics;
        }

        /**
         * Only netname and content are kept; Gson skips any other keys of a comment object.
         */
        public static class ReplyBean implements Serializable {
            private String netname;
            private String content;

            public String getNetname() {
                return netname;
            }

            public void setNetname(String netname) {
                this.netname = netname;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
