/*
 * Holds one result made of an int code, a text message and a list of DataBean records, each record
 * a flat set of Strings and ints. The getters return their fields as stored, and none of the
 * accessors checks, copies or derives a value.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商圈列表
 */
public class MarketListBean {

    private int Code;
    private String Msg;
    /**
     * getData hands back this same list object, so a caller that adds or removes items changes
     * what this bean holds; it stays null until setData runs.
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
     * Only this nested record implements Serializable, so a single DataBean can go through Java
     * serialization while MarketListBean itself cannot.
     */
    public static class DataBean implements Serializable{
        /**
         * No constructor sets anything, so until setters run the Strings here read null and the
         * ints tuijian, visit and Vstate read 0, which cannot be told apart from a real 0.
         */
        private String city;
        private int id;
        private String picurl;
        private String province;
        private String spname;
        private String Syt;
        private int tuijian;
        private int visit;
        private int Vstate;
        private String xinzhi;

        public String getCity() {
            return city;
        }

        // The id is only filled in by deserialization; this setter ignores its argument.
        public void setId(int id) {

        }

        public int getId() {
            return id;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getProvince() {
            return province;
        }

        public String getSpname() {
            return spname;
        }

        public String getSyt() {
            return Syt;
        }

        public int getTuijian() {
            return tuijian;
        }

        public int getVisit() {
            return visit;
        }

        public int getVstate() {
            return Vstate;
        }

        public String getXinzhi() {
            return xinzhi;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setSpname(String spname) {
            this.spname = spname;
        }

        public void setSyt(String Syt) {
            this.Syt = Syt;
        }

        public void setTuijian(int tuijian) {
            this.tuijian = tuijian;
        }

        public void setVisit(int visit) {
            this.visit = visit;
        }

        public void setVstate(int Vstate) {
            this.Vstate = Vstate;
        }

        public void setXinzhi(String xinzhi) {
            this.xinzhi = xinzhi;
        }
    }
}
