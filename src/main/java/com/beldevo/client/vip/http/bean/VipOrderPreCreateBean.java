/*
 * Holds a reply's Code, Msg and a Data array of items, each with status, title, price, num, cover
 * and id. Its entries have the field names of VipOrderDetailBean.ProductList plus status and id,
 * but the classes are distinct and cannot be swapped.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipOrderPreCreateBean implements Serializable {
    private int Code;
    private String Msg;
    /**
     * Null when the reply has no Data key; check it before iterating.
     */
    private List<Data> Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    /**
     * Serializable so a list of these can go along with the outer bean through Java serialization.
     */
    public static class Data implements Serializable {
        private int status;
        private String title;
        /**
         * An int, so a fractional JSON price makes Gson throw; num below follows the same rule.
         */
        private int price;
        private int num;
        private String cover;
        private int id;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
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

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
