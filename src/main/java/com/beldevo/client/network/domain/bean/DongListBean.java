/*
 * Response envelope of an int Code, a String Msg and a list Data of DataBean records, handled only
 * through getters and setters. Each record is a flat set of id, count, title, time and image
 * fields. DataBean has the same twelve fields as AuthorArticleListBean.DataBean without Apage and
 * Classext. Neither class here declares a serialVersionUID, so Java serialization derives one from
 * each class shape.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

public class DongListBean implements Serializable {

    private int Code;
    private String Msg;

    /**
     * getData hands out this list itself, so changes through it show up in the bean; it stays null
     * until set.
     */
    private List<DataBean> Data;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Shares its simple name with the DataBean of the other envelope classes; code using more than
     * one must qualify it as DongListBean.DataBean.
     */
    public static class DataBean implements Serializable{
        private String adMemo;
        private String adUrl;
        /**
         * cmtNum, ctype, hits and id are ints and read 0 when never set.
         */
        private int cmtNum;
        private int ctype;
        private String from;
        private int hits;
        private int id;
        private String imageUrl;
        /**
         * A single String, not a list; no splitting happens in this class.
         */
        private String picList;
        private String pubTime;
        private String title;
        private String yetai;

        public String getAdMemo() {
            return adMemo;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public int getCmtNum() {
            return cmtNum;
        }

        public int getCtype() {
            return ctype;
        }

        public String getFrom() {
            return from;
        }

        public int getHits() {
            return hits;
        }

        public int getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPicList() {
            return picList;
        }

        public String getPubTime() {
            return pubTime;
        }

        public String getTitle() {
            return title;
        }

        public String getYetai() {
            return yetai;
        }

        public void setAdMemo(String adMemo) {
            this.adMemo = adMemo;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public void setCmtNum(int cmtNum) {
            this.cmtNum = cmtNum;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setPicList(String picList) {
            this.picList = picList;
        }

        public void setPubTime(String pubTime) {
            this.pubTime = pubTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYetai(String yetai) {
            this.yetai = yetai;
        }
    }
}
