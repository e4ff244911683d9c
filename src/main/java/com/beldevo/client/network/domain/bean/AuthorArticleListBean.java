/*
 * Response envelope carrying an int Code, a String Msg and two independent lists. Data holds
 * DataBean records with id, title, count, time and image fields, and Data1 holds DataBean1 records
 * with face, lstitle and uid. Nothing in the class links an entry of one list to an entry of the
 * other, and each list stays null until set. Both nested classes are static and Serializable, so
 * mappers can create them without an outer instance and Java serialization can reach the whole
 * graph.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

public class AuthorArticleListBean implements Serializable {

    private int Code;
    private String Msg;
    private List<DataBean> Data;
    /**
     * Read by its exact name Data1 under field-name mapping, separately from Data, so either list
     * can be filled while the other is null.
     */
    private List<DataBean1> Data1;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public List<DataBean1> getData1() {
        return Data1;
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

    public void setData1(List<DataBean1> Data1) {
        this.Data1 = Data1;
    }

    /**
     * Same twelve fields as DongListBean.DataBean plus Apage and Classext; the two classes are
     * separate, so a field added to one is not in the other.
     */
    public static class DataBean implements Serializable {
        private String Apage;
        private String Classext;
        private String adMemo;
        private String adUrl;
        /**
         * cmtNum and hits are ints and read 0 when never set, as do id and ctype.
         */
        private int cmtNum;
        private int ctype;
        private String from;
        private int hits;
        private int id;
        private String imageUrl;
        /**
         * picList is one String, not a list; no splitting into entries happens here.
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

        public String getApage() {
            return Apage;
        }

        public String getClassext() {
            return Classext;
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

        /**
         * The parameter apage differs in case from the field Apage, so the bare assignment writes
         * the field; a parameter named Apage would assign to itself, and setClassext relies on the
         * same difference.
         */
        public void setApage(String apage) {
            Apage = apage;
        }

        public void setClassext(String classext) {
            Classext = classext;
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

    public static class DataBean1 implements Serializable{
        private String face;
        private String lstitle;
        /**
         * uid is an int and reads 0 when never set.
         */
        private int uid;

        public String getFace() {
            return face;
        }

        public String getLstitle() {
            return lstitle;
        }

        public int getUid() {
            return uid;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public void setLstitle(String lstitle) {
            this.lstitle = lstitle;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
