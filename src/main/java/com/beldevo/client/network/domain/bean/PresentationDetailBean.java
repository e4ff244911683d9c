/*
 * Holds one detail record decoded from a server reply. Data is a single DataBean, not a list, and
 * num sits beside it at the top level. DataBean carries the record's cover, counters, two fee
 * fields, file references, industry in both text and int form, and share text. Gson writes each
 * field by exact name and the class adds no checks, so absent keys leave int fields at 0 and the
 * rest null.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class PresentationDetailBean implements Serializable {
    /**
     * A single object, unlike the list replies; if the server sent an array here, Gson would fail
     * the whole parse instead of returning a partial bean.
     */
    private DataBean Data;
    /**
     * num is lowercase and top-level, so it is read from the envelope beside Data, not from inside
     * it; when absent it is 0.
     */
    private int num;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public static class DataBean implements Serializable {
        private String coverpic;
        private int type;
        /**
         * viewnum and buynum are Strings and accept quoted or bare numbers, while fee is an int
         * and needs a numeric value or numeric string; a non-numeric fee fails the parse.
         */
        private String viewnum;
        /**
         * preOrData is an int code that is not interpreted here; callers get 0 if the key is
         * missing.
         */
        private int preOrData;
        private String buynum;
        /**
         * yfee stays text while fee must decode as a whole number, so a decimal such as 9.5 sent
         * for fee fails the parse, but the same value in yfee is kept as "9.5".
         */
        private String yfee;
        private int fee;
        private String industry;
        private String estimatetime;
        private String addtime;
        private String length;
        private String introduce;
        private String catalog;
        private String label;
        private String title;
        /**
         * allfile and trialfile are independent strings; either may be null when its key is
         * absent.
         */
        private String allfile;
        /**
         * industryInt duplicates industry in int form, and the two are filled independently, so
         * they can disagree if the server sends mismatched values.
         */
        private int industryInt;
        private int id;
        private String share;
        private String trialfile;

        public String getCoverpic() {
            return coverpic;
        }

        public void setCoverpic(String coverpic) {
            this.coverpic = coverpic;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getViewnum() {
            return viewnum;
        }

        public void setViewnum(String viewnum) {
            this.viewnum = viewnum;
        }

        public int getPreOrData() {
            return preOrData;
        }

        public void setPreOrData(int preOrData) {
            this.preOrData = preOrData;
        }

        public String getBuynum() {
            return buynum;
        }

        public void setBuynum(String buynum) {
            this.buynum = buynum;
        }

        public String getYfee() {
            return yfee;
        }

        public void setYfee(String yfee) {
            this.yfee = yfee;
        }

        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public String getEstimatetime() {
            return estimatetime;
        }

        public void setEstimatetime(String estimatetime) {
            this.estimatetime = estimatetime;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getCatalog() {
            return catalog;
        }

        public void setCatalog(String catalog) {
            this.catalog = catalog;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAllfile() {
            return allfile;
        }

        public void setAllfile(String allfile) {
            this.allfile = allfile;
        }

        public int getIndustryInt() {
            return industryInt;
        }

        public void setIndustryInt(int industryInt) {
            this.industryInt = industryInt;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }

        public String getTrialfile() {
            return trialfile;
        }

        public void setTrialfile(String trialfile) {
            this.trialfile = trialfile;
        }
    }
}
