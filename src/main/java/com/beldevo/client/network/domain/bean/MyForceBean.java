/*
 * Holds an int code, a text message and a list of DataBean records, each with five Strings and one
 * int uid. The outer class and its record both implement Serializable, so a whole instance can go
 * through Java serialization provided the list set on it is itself serializable, as ArrayList is.
 * Accessors read and write fields directly, with no checks or copies.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

public class MyForceBean implements Serializable{

    private int Code;
    private String Msg;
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

    public static class DataBean implements Serializable{

        private String face;
        private String lstitle;
        private String netname;
        private String tags;
        /**
         * uid as an int and userid as a String are set separately; nothing here keeps them
         * consistent or derives one from the other.
         */
        private int uid;
        private String userid;

        public String getFace() {
            return face;
        }

        public String getLstitle() {
            return lstitle;
        }

        public String getNetname() {
            return netname;
        }

        public String getTags() {
            return tags;
        }

        public int getUid() {
            return uid;
        }

        public String getUserid() {
            return userid;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public void setLstitle(String lstitle) {
            this.lstitle = lstitle;
        }

        public void setNetname(String netname) {
            this.netname = netname;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }
}
