/*
 * Carries the cart rows read from the reply's Data array; each row has a title, cover, price,
 * pnum, pstatus and pid. Gson fills the fields by exact name and ignores reply keys that have no
 * field here.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipCartItemShoppingBean implements Serializable {
    /**
     * Null if the reply omits Data, so check it before binding rows.
     */
    private List<Data> Data;

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    public static class Data implements Serializable {
        private int pstatus;
        private String title;
        /**
         * Whole number only: a fractional JSON value such as 9.5 makes Gson throw rather than
         * truncate, and a missing value reads as 0.
         */
        private int price;
        private int pnum;
        private String cover;
        private int pid;

        public int getPstatus() {
            return pstatus;
        }

        public void setPstatus(int pstatus) {
            this.pstatus = pstatus;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getPnum() {
            return pnum;
        }

        public void setPnum(int pnum) {
            this.pnum = pnum;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }
    }
}
