/*
 * Carries one composite reply made of six independent lists, each under its own key with its own
 * element type. Gson fills every list it finds and leaves the rest null, so one missing section
 * does not stop the others from parsing. Five of the keys are lower camel case and only "Data"
 * starts with a capital letter, so the field names must keep that exact casing. The element types
 * are static and Serializable, so Gson can create them alone and the whole bean can be serialized.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class HomePageBean implements Serializable {
    /**
     * Each list below is null, not empty, when its key is absent, and each getter returns the
     * stored list itself, so a caller's edits reach the bean.
     */
    private List<LbListBean> lbList;
    private List<DjListBean> djList;
    private List<DataBean> Data;
    private List<ZtListBean> ztList;
    private List<TtListBean> ttList;
    private List<KxListBean> kxList;

    public List<LbListBean> getLbList() {
        return lbList;
    }

    public void setLbList(List<LbListBean> lbList) {
        this.lbList = lbList;
    }

    public List<DjListBean> getDjList() {
        return djList;
    }

    public void setDjList(List<DjListBean> djList) {
        this.djList = djList;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public List<ZtListBean> getZtList() {
        return ztList;
    }

    public void setZtList(List<ZtListBean> ztList) {
        this.ztList = ztList;
    }

    public List<TtListBean> getTtList() {
        return ttList;
    }

    public void setTtList(List<TtListBean> ttList) {
        this.ttList = ttList;
    }

    public List<KxListBean> getKxList() {
        return kxList;
    }

    public void setKxList(List<KxListBean> kxList) {
        this.kxList = kxList;
    }

    /**
     * Entries of ztList and ttList have the same three fields but are separate types, so a change
     * to one does not carry over to the other.
     */
    public static class ZtListBean implements Serializable {
        private String imageUrl;
        private String title;
        private int id;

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

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * DjListBean and KxListBean each hold only a title; Gson ignores any other key in their
     * entries.
     */
    public static class DjListBean implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class LbListBean implements Serializable {
        private String imageUrl;
        private String title;
        /**
         * Unlike the other entry types, this id is a String, so it is compared as text, and Gson
         * turns a numeric id in the reply into its string form.
         */
        private String id;
        /**
         * ctype is an int code carried as the reply sends it; nothing in this file reads its
         * value, and a missing key leaves 0.
         */
        private int ctype;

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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }
    }

    public static class TtListBean implements Serializable {
        private String title;
        private String imageUrl;
        private int id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

    /**
     * Entries of the capitalised Data list; they carry the same keys as ArticleListBean's entries
     * except hits, plus ctype, so the two types are not interchangeable.
     */
    public static class DataBean implements Serializable {
        private int ctype;
        private String adUrl;
        private String title;
        private String yetai;
        private String from;
        /**
         * pubTime is kept as text, so ordering by it is string ordering.
         */
        private String pubTime;
        private int cmtNum;
        private String classext;
        private String imageUrl;
        private int id;

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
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

    public static class KxListBean implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
