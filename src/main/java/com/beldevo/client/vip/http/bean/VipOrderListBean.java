/*
 * Carries a list of orders read from the reply's Data array; each order has tradeno, createtime,
 * tnum, fee, productinfo, status, time and id plus its own productList. The nested ProductList
 * keeps only title and cover, so Gson drops any other keys present in each product object.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipOrderListBean implements Serializable {
    /**
     * Null when the reply has no Data key; an empty array gives an empty list.
     */
    private List<Data> Data;

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    public static class Data implements Serializable {
        private String tradeno;
        private String createtime;
        private String tnum;
        private int fee;
        /**
         * Null when an order has no productList key; its elements are this file's ProductList, not
         * the one in VipOrderDetailBean.
         */
        private List<ProductList> productList;
        private String productinfo;
        private int status;
        /**
         * An int here, unlike the String time in VipOrderDetailBean; Gson accepts a numeric JSON
         * string such as "30", but a non-numeric value makes the parse throw.
         */
        private int time;
        private int id;

        public String getTradeno() {
            return tradeno;
        }

        public void setTradeno(String tradeno) {
            this.tradeno = tradeno;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getTnum() {
            return tnum;
        }

        public void setTnum(String tnum) {
            this.tnum = tnum;
        }

        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public List<ProductList> getProductList() {
            return productList;
        }

        public void setProductList(List<ProductList> productList) {
            this.productList = productList;
        }

        public String getProductinfo() {
            return productinfo;
        }

        public void setProductinfo(String productinfo) {
            this.productinfo = productinfo;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Shares its simple name with VipOrderDetailBean.ProductList, so code that uses both must name
     * at least one of them fully.
     */
    public static class ProductList implements Serializable {
        private String title;
        private String cover;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }
}
