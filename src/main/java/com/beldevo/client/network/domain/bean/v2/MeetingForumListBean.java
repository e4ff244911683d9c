/*
 * Holds a reply whose Data array lists entries with three String fields and an int f_price. Gson
 * matches the f_ names literally, underscore included, against the reply's keys.
 */
package com.beldevo.client.network.domain.bean.v2;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class MeetingForumListBean implements Serializable {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        private String f_name;
        private String f_time;
        private String f_place;
        /**
         * An int, so a fractional price such as 9.5 makes Gson's parse fail rather than rounding
         * it, and a missing key reads as 0.
         */
        private int f_price;

        public String getF_name() {
            return f_name;
        }

        public void setF_name(String f_name) {
            this.f_name = f_name;
        }

        public String getF_time() {
            return f_time;
        }

        public void setF_time(String f_time) {
            this.f_time = f_time;
        }

        public String getF_place() {
            return f_place;
        }

        public void setF_place(String f_place) {
            this.f_place = f_place;
        }

        public int getF_price() {
            return f_price;
        }

        public void setF_price(int f_price) {
            this.f_price = f_price;
        }
    }
}
