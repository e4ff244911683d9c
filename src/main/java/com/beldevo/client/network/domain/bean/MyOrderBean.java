/*
 * Holds an order list decoded from a server reply, one DataBean per order with title, fee, payment
 * time, status code, id and trade_no; nothing is computed here.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class MyOrderBean implements Serializable {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        private String title;
        /**
         * fee is a String, so amounts keep whatever formatting the server sent and must be parsed
         * before any sum or comparison.
         */
        private String fee;
        private String paytime;
        /**
         * status is an int code read by callers; a missing key yields 0, so an absent status and a
         * status of 0 look the same.
         */
        private int status;
        private int id;
        /**
         * The underscore matches the JSON key exactly; renaming the field without an annotation
         * would leave it null after parsing.
         */
        private String trade_no;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getPaytime() {
            return paytime;
        }

        public void setPaytime(String paytime) {
            this.paytime = paytime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }
    }
}
