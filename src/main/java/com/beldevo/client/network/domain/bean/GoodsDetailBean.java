/*
 * Carries one goods reply: a status code and a single detail object. Gson fills both. The nested
 * type is static so it can be created without an outer instance, and Serializable so the whole
 * bean serializes together. Getters return the parsed values unchanged.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class GoodsDetailBean implements Serializable {
    /**
     * A single object that is null when the reply has no such key, so read it only after a check.
     */
    private DataBean Data;
    /**
     * A missing key reads as 0, the same as a reply that sent 0.
     */
    private int Code;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public static class DataBean implements Serializable {
        private String img;
        private String name;
        /**
         * price is an int, so a decimal value in the reply makes Gson's parse fail; the field
         * holds whatever whole number was sent, with no unit applied here.
         */
        private int price;
        private String brand;
        private String categoryName;
        private String spec;
        private String chanDi;
        private String raw;
        private String shelflife;
        /**
         * describe and introduce are separate keys holding separate text; neither falls back to
         * the other.
         */
        private String describe;
        private String introduce;
        /**
         * replyNum reads as 0 when its key is missing.
         */
        private int replyNum;
        /**
         * id is an int but companyID is a String; they are independent keys and no conversion
         * links them.
         */
        private int id;
        private String companyID;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getSpec() {
            return spec;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public String getChanDi() {
            return chanDi;
        }

        public void setChanDi(String chanDi) {
            this.chanDi = chanDi;
        }

        public String getRaw() {
            return raw;
        }

        public void setRaw(String raw) {
            this.raw = raw;
        }

        public String getShelflife() {
            return shelflife;
        }

        public void setShelflife(String shelflife) {
            this.shelflife = shelflife;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public void setReplyNum(int replyNum) {
            this.replyNum = replyNum;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCompanyID() {
            return companyID;
        }

        public void setCompanyID(String companyID) {
            this.companyID = companyID;
        }
    }
}
