/*
 * Holds one record under the Data key: a DataBean whose seven fields are all strings, set and read
 * through plain accessors with no checks. Any field not set stays null. Both classes implement
 * Serializable, which default Java serialization of the outer object needs because DataBean is one
 * of its fields.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class CompanyGetByIdBean implements Serializable {
    /**
     * Null until set, so callers check it before reading the record.
     */
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        private String a_name;
        /**
         * Kept as text with no parsing here, so whatever format is set is passed on unchanged.
         */
        private String set_Date;
        private String head_ads;
        /**
         * stores and staffs are strings too, so any number in them must be parsed by the caller.
         */
        private String stores;
        private String staffs;
        private String yetai;
        private String logo;

        public String getA_name() {
            return a_name;
        }

        public void setA_name(String a_name) {
            this.a_name = a_name;
        }

        public String getSet_Date() {
            return set_Date;
        }

        public void setSet_Date(String set_Date) {
            this.set_Date = set_Date;
        }

        public String getHead_ads() {
            return head_ads;
        }

        public void setHead_ads(String head_ads) {
            this.head_ads = head_ads;
        }

        public String getStores() {
            return stores;
        }

        public void setStores(String stores) {
            this.stores = stores;
        }

        public String getStaffs() {
            return staffs;
        }

        public void setStaffs(String staffs) {
            this.staffs = staffs;
        }

        public String getYetai() {
            return yetai;
        }

        public void setYetai(String yetai) {
            this.yetai = yetai;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }
}
