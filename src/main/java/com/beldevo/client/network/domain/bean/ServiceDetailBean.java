/*
 * Holds one detail reply that combines a single DataBean record, a Data1 list of related articles
 * and the integer Code from the envelope. Data1Bean reuses ArticleDetailBean.DataBean unchanged,
 * so related articles decode with the article detail fields. Gson fills everything by exact field
 * name, and no field is checked or derived.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class ServiceDetailBean implements Serializable {
    private DataBean Data;
    /**
     * Data1 is a list while Data is a single object; if the JSON swaps these shapes, Gson fails
     * the parse.
     */
    private List<Data1Bean> Data1;
    /**
     * Code is read as an int, so a missing key yields 0 and an absent Code cannot be told apart
     * from a code of 0.
     */
    private int Code;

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

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    /** A related article, as the article detail reply has it. */
    public static class Data1Bean extends ArticleDetailBean.DataBean {
    }

    public static class DataBean implements Serializable {
        /**
         * pics is a single string, not a list.
         */
        private String pics;
        private String name;
        private String viewnum;
        private String companyIntroduce;
        private String productIntroduce;
        /**
         * commentnum is an int here, unlike the String commentnum in MomentListBean.DataBean, so a
         * non-numeric value makes parsing fail.
         */
        private int commentnum;
        private String shortName;
        private int id;
        /**
         * contact, phone and tel are separate strings stored as sent; nothing here chooses one
         * over another.
         */
        private String contact;
        private String phone;
        private String tel;

        public String getPics() {
            return pics;
        }

        public void setPics(String pics) {
            this.pics = pics;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getViewnum() {
            return viewnum;
        }

        public void setViewnum(String viewnum) {
            this.viewnum = viewnum;
        }

        public String getCompanyIntroduce() {
            return companyIntroduce;
        }

        public void setCompanyIntroduce(String companyIntroduce) {
            this.companyIntroduce = companyIntroduce;
        }

        public String getProductIntroduce() {
            return productIntroduce;
        }

        public void setProductIntroduce(String productIntroduce) {
            this.productIntroduce = productIntroduce;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public void setCommentnum(int commentnum) {
            this.commentnum = commentnum;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }
}
