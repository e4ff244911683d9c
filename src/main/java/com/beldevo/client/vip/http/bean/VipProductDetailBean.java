/*
 * Holds one product read from the reply's Data object: cover, title, desp, tags, id and two int
 * prices, price and price1. It has the fields of a VipProductListBean entry plus desp and tags.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipProductDetailBean implements Serializable {
    /**
     * One object, not a list: a Data array in the reply makes Gson throw, and a missing Data
     * leaves this null.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public void setData(Data Data) {
        this.Data = Data;
    }

    public static class Data implements Serializable {
        private String cover;
        private String title;
        private int price1;
        private int price;
        private String desp;
        /**
         * Kept as one String as the reply sends it; this class does no splitting.
         */
        private String tags;
        private int id;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPrice1() {
            return price1;
        }

        public void setPrice1(int price1) {
            this.price1 = price1;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getDesp() {
            return desp;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
