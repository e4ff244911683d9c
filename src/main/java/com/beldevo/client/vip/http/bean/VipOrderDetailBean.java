/*
 * Holds one order read from the reply's Data object: Code and Msg at top level, and in DataBean
 * the contact name, phone and address, a productList, tnum, fee, status and three time strings.
 * Each ProductList entry has title, num, price and cover, and Gson builds DataBean and its entries
 * in one pass from the exact key names.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipOrderDetailBean implements Serializable {
    private int Code;
    /**
     * A single object; a reply sending Data as an array makes Gson throw, and a missing Data
     * leaves this null.
     */
    private DataBean Data;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /**
     * A different class from VipOrderListBean.ProductList even though both have this simple name;
     * this one also carries num and price.
     */
    public static class ProductList implements Serializable {
        private String title;
        private int num;
        /**
         * An int like num, so fractional JSON prices fail the parse; a missing price reads as 0.
         */
        private int price;
        private String cover;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }

    public static class DataBean implements Serializable {
        private String name;
        private String phone;
        private String address;
        /**
         * Null when the key is missing, empty for an empty array; Gson builds each element as this
         * file's ProductList.
         */
        private List<ProductList> productList;
        private String tnum;
        private int fee;
        private String createtime;
        private int status;
        /**
         * Typed as String here but as int in VipOrderListBean.Data, so this bean accepts
         * non-numeric text under the same key while the list bean would fail on it.
         */
        private String time;
        private String paytime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public List<ProductList> getProductList() {
            return productList;
        }

        public void setProductList(List<ProductList> productList) {
            this.productList = productList;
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

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPaytime() {
            return paytime;
        }

        public void setPaytime(String paytime) {
            this.paytime = paytime;
        }
    }
}
