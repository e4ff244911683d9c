/*
 * Holds two independent lists from one reply: Data, whose entries carry ctype, yetai, author,
 * publish time, picture, specialID, classid, title and id, and Data1, whose entries carry id,
 * cover, title, price and price1. Gson maps each list from the JSON key of the same exact name, so
 * either one may be null while the other is filled.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipIndexBean implements Serializable {
    /**
     * Filled from the "Data" key; a reply that only sends Data1 leaves this null.
     */
    private List<Data> Data;
    /**
     * Filled from the "Data1" key with its own element type; nothing in this class merges it with
     * Data.
     */
    private List<Data1> Data1;

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    public List<Data1> getData1() {
        return Data1;
    }

    public void setData1(List<Data1> Data1) {
        this.Data1 = Data1;
    }

    /**
     * Named Data like the field that holds it; wherever a type is expected inside this class, the
     * name resolves to this nested class, not the field.
     */
    public static class Data implements Serializable {
        private int ctype;
        private String yetai;
        private String author;
        private String pubTime;
        private String pic;
        private int specialID;
        private int classid;
        private String title;
        private int id;

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public String getYetai() {
            return yetai;
        }

        public void setYetai(String yetai) {
            this.yetai = yetai;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getPubTime() {
            return pubTime;
        }

        public void setPubTime(String pubTime) {
            this.pubTime = pubTime;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getSpecialID() {
            return specialID;
        }

        public void setSpecialID(int specialID) {
            this.specialID = specialID;
        }

        public int getClassid() {
            return classid;
        }

        public void setClassid(int classid) {
            this.classid = classid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Entries of Data1; unlike Data entries they have cover and two int prices but no author or
     * picture.
     */
    public static class Data1 implements Serializable {
        private int id;
        private String cover;
        private String title;
        /**
         * Both prices are ints, so Gson rejects fractional JSON values here with an exception
         * rather than rounding.
         */
        private int price;
        private int price1;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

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

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getPrice1() {
            return price1;
        }

        public void setPrice1(int price1) {
            this.price1 = price1;
        }
    }
}
