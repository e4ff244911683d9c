/*
 * Plain holder for a response envelope: an int Code, a String Msg and a list Data of DataBean
 * records, with nothing but getters and setters. With a field-name-based mapper such as Gson, each
 * key must match a field name exactly, capitals in Code, Msg and Data included, so renaming a
 * field stops it being filled. Both classes implement Serializable, which Java serialization
 * requires of every non-null object it reaches.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * members makes instances serialized before the change unreadable.
 */
public class ActivityInfoDetailBean implements Serializable {

    private int Code;
    private String Msg;

    /**
     * getData returns this list itself, so a caller's changes to it are seen through the bean; it
     * stays null until set.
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
     * Static, so Gson and similar reflective mappers can create it without an enclosing
     * ActivityInfoDetailBean instance.
     */
    public static class DataBean implements Serializable {
        private String acbegindate;
        private String accontent;
        private String acenddate;
        /**
         * int fields such as acid and status read 0 when never set, so a 0 cannot be told apart
         * from a missing value.
         */
        private int acid;
        private String acpicture2;
        private String acplace;
        /**
         * Held as a String, so no numeric parsing happens in this class.
         */
        private String acprice;
        private String actitle;
        private String acurl;
        private String addtime;
        private int status;
        private String userid;

        public String getAcbegindate() {
            return acbegindate;
        }

        public String getAccontent() {
            return accontent;
        }

        public String getAcenddate() {
            return acenddate;
        }

        public int getAcid() {
            return acid;
        }

        public String getAcpicture2() {
            return acpicture2;
        }

        public String getAcplace() {
            return acplace;
        }

        public String getAcprice() {
            return acprice;
        }

        public String getActitle() {
            return actitle;
        }

        public String getAcurl() {
            return acurl;
        }

        public String getAddtime() {
            return addtime;
        }

        public int getStatus() {
            return status;
        }

        public String getUserid() {
            return userid;
        }

        public void setAcbegindate(String acbegindate) {
            this.acbegindate = acbegindate;
        }

        public void setAccontent(String accontent) {
            this.accontent = accontent;
        }

        public void setAcenddate(String acenddate) {
            this.acenddate = acenddate;
        }

        public void setAcid(int acid) {
            this.acid = acid;
        }

        public void setAcpicture2(String acpicture2) {
            this.acpicture2 = acpicture2;
        }

        public void setAcplace(String acplace) {
            this.acplace = acplace;
        }

        public void setAcprice(String acprice) {
            this.acprice = acprice;
        }

        public void setActitle(String actitle) {
            this.actitle = actitle;
        }

        public void setAcurl(String acurl) {
            this.acurl = acurl;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }
}
