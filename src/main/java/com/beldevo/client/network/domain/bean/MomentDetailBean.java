/*
 * Carries one detail reply: an int status code and a single object whose nested type shares the
 * name EntityObject with the field that holds it. Gson fills both, and the nested type is static
 * and Serializable so it can be created alone and serialized with the bean.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class MomentDetailBean implements Serializable {
    /**
     * Java keeps field and type names apart, so the field and its type can both be called
     * EntityObject; renaming the field changes the JSON key read, while renaming the class does
     * not.
     */
    private EntityObject EntityObject;
    /**
     * A missing key reads as 0, the same as a reply that sent 0.
     */
    private int Code;

    public EntityObject getEntityObject() {
        return EntityObject;
    }

    public void setEntityObject(EntityObject EntityObject) {
        this.EntityObject = EntityObject;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public static class EntityObject implements Serializable {
        /**
         * pics is a single String, not a list, so a JSON array under this key would make Gson's
         * parse fail.
         */
        private String pics;
        private String title;
        private String userid;
        private int isfriend;
        private String face;
        private String netname;
        private String addtime;
        private String content;
        private int id;
        /**
         * commentnum is an int while zannum is a String, so only commentnum can be used in
         * arithmetic without parsing; both keys are all lower case, unlike ArticleDetailBean's
         * replyNum and zanNum.
         */
        private int commentnum;
        private String zannum;

        public String getPics() {
            return pics;
        }

        public void setPics(String pics) {
            this.pics = pics;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public int getIsfriend() {
            return isfriend;
        }

        public void setIsfriend(int isfriend) {
            this.isfriend = isfriend;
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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public void setCommentnum(int commentnum) {
            this.commentnum = commentnum;
        }

        public String getZannum() {
            return zannum;
        }

        public void setZannum(String zannum) {
            this.zannum = zannum;
        }
    }
}
