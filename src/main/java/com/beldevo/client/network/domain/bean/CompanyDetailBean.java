/*
 * Carries one company reply: a single profile object under "Data" and a list of short entries
 * under "Data1". Gson fills both from the reply. Each nested type is static so it can be created
 * on its own, and Serializable so the whole bean can be serialized. Every field is read and
 * written as parsed, with no checks or conversions.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class CompanyDetailBean implements Serializable {
    /**
     * Here Data is one object, not a list as in the list replies, so a reply that sent an array
     * under this key would make Gson's parse fail.
     */
    private DataBean Data;
    /**
     * Data1 is its own key, distinct from Data; it is null, not empty, when absent, and getData1
     * returns the stored list itself.
     */
    private List<Data1Bean> Data1;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public List<Data1Bean> getData1() {
        return Data1;
    }

    public void setData1(List<Data1Bean> Data1) {
        this.Data1 = Data1;
    }

    /**
     * Each list entry holds only text plus an int id, and a missing id reads as 0.
     */
    public static class Data1Bean implements Serializable {
        private String title;
        private String author;
        private String time;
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
     * All profile fields are Strings, including settime and capital, so any date or amount is kept
     * as the reply's text and nothing here parses it.
     */
    public static class DataBean implements Serializable {
        private String name;
        private String logo;
        private String introduce;
        private String settime;
        private String capital;
        private String scope;
        private String address;
        private String contact;
        /**
         * phone, mobile and email are separate keys, and each stays null when its key is missing,
         * so each one needs its own null check.
         */
        private String phone;
        private String mobile;
        private String email;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getSettime() {
            return settime;
        }

        public void setSettime(String settime) {
            this.settime = settime;
        }

        public String getCapital() {
            return capital;
        }

        public void setCapital(String capital) {
            this.capital = capital;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
