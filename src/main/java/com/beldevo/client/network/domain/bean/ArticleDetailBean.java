/*
 * Carries one article reply: a single detail object, a list of short entries and an int status
 * code. Gson fills the top-level fields and builds each nested object by its class, so the nested
 * types must stay static and keep their field names in step with the reply's keys. Nothing is
 * derived or checked here, and every getter hands back exactly what was parsed. A key absent from
 * the reply leaves its field null for objects and lists, or 0 for ints.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class ArticleDetailBean implements Serializable {
    /**
     * Stays null when the reply carries no such object, so read it only after a null check.
     */
    private EntityObjectBean EntityObject;
    /**
     * getData returns this same list, not a copy, so changes a caller makes to it show up in the
     * bean; it is null, not empty, when the key is missing.
     */
    private List<DataBean> Data;
    /**
     * An int, so a missing key reads as 0 and cannot be told apart from a reply that sent 0.
     */
    private int Code;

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

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    /**
     * One entry of the Data list; it is static so Gson can create it without an enclosing
     * ArticleDetailBean, and Serializable because serializing the outer bean also serializes every
     * element of the list.
     */
    public static class DataBean implements Serializable {
        private String title;
        private String author;
        private String time;
        private int commentNum;
        private String imgUrl;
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

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Mixes String and int fields exactly as the reply types them; changing a String field here to
     * int makes Gson throw when the reply sends text that is not a number.
     */
    public static class EntityObjectBean implements Serializable {
        private String title;
        /**
         * userid is a String while uid below is an int; they are separate keys and neither is
         * converted into the other.
         */
        private String userid;
        /**
         * isfriend, isVip, isOriginal and isKx are ints, not booleans, so a JSON true or false for
         * any of them makes Gson's parse fail, and a missing key reads as 0.
         */
        private int isfriend;
        private String face;
        private String netname;
        private String from;
        private String time;
        private String abstracts;
        private String content;
        private String key;
        private int payCount;
        private int isVip;
        private int isOriginal;
        private int uid;
        private String lstitle;
        /**
         * blogCount and zanNum are typed String while payCount and replyNum are int, so only the
         * latter two can be used in arithmetic without parsing.
         */
        private String blogCount;
        private int id;
        private int replyNum;
        private int isKx;
        private String kxabstract;
        private String zanNum;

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

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getAbstracts() {
            return abstracts;
        }

        public void setAbstracts(String abstracts) {
            this.abstracts = abstracts;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getPayCount() {
            return payCount;
        }

        public void setPayCount(int payCount) {
            this.payCount = payCount;
        }

        public int getIsVip() {
            return isVip;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public int getIsOriginal() {
            return isOriginal;
        }

        public void setIsOriginal(int isOriginal) {
            this.isOriginal = isOriginal;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getLstitle() {
            return lstitle;
        }

        public void setLstitle(String lstitle) {
            this.lstitle = lstitle;
        }

        public String getBlogCount() {
            return blogCount;
        }

        public void setBlogCount(String blogCount) {
            this.blogCount = blogCount;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public void setReplyNum(int replyNum) {
            this.replyNum = replyNum;
        }

        public int getIsKx() {
            return isKx;
        }

        public void setIsKx(int isKx) {
            this.isKx = isKx;
        }

        public String getKxabstract() {
            return kxabstract;
        }

        public void setKxabstract(String kxabstract) {
            this.kxabstract = kxabstract;
        }

        public String getZanNum() {
            return zanNum;
        }

        public void setZanNum(String zanNum) {
            this.zanNum = zanNum;
        }
    }
}
