/*
 * Holds a reply whose Data array carries the detail fields of activities. Each entry mixes Strings
 * with three ints, atype, status and mid, and Gson reads every field from the JSON key of the same
 * name. Many keys, such as acid, actitle, acplace, the two dates and acpicture2, are the same as
 * in ActivityInfoListBeanV2's entries.
 */
package com.beldevo.client.network.domain.bean.v2;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class ActivityInfoDetailBeanV2 implements Serializable {
    /**
     * A List even here, so before reading an element a caller needs it non-null (the key was
     * present) and non-empty (the array held at least one object).
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Serializable like the outer bean, so the list of entries can be serialized together with it.
     */
    public static class DataBean implements Serializable {
        private String key;
        private String acpicture2;
        /**
         * atype, status and mid are ints: a key absent from the entry leaves 0, so that 0 cannot
         * be told apart from a zero the server sent.
         */
        private int atype;
        private String actitle;
        /**
         * Both dates stay the raw Strings of the reply; nothing in this class parses or compares
         * them.
         */
        private String acbegindate;
        private String acenddate;
        private String acplace;
        private String accontent;
        private int status;
        private String acagenda;
        private int mid;
        /**
         * acid is a String, unlike mid. Gson reads a JSON number under this key as its text, so
         * both "12" and 12 in the reply become the String 12.
         */
        private String acid;
        private String acmanual;
        private String acurl;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getAcpicture2() {
            return acpicture2;
        }

        public void setAcpicture2(String acpicture2) {
            this.acpicture2 = acpicture2;
        }

        public int getAtype() {
            return atype;
        }

        public void setAtype(int atype) {
            this.atype = atype;
        }

        public String getActitle() {
            return actitle;
        }

        public void setActitle(String actitle) {
            this.actitle = actitle;
        }

        public String getAcbegindate() {
            return acbegindate;
        }

        public void setAcbegindate(String acbegindate) {
            this.acbegindate = acbegindate;
        }

        public String getAcenddate() {
            return acenddate;
        }

        public void setAcenddate(String acenddate) {
            this.acenddate = acenddate;
        }

        public String getAcplace() {
            return acplace;
        }

        public void setAcplace(String acplace) {
            this.acplace = acplace;
        }

        public String getAccontent() {
            return accontent;
        }

        public void setAccontent(String accontent) {
            this.accontent = accontent;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAcagenda() {
            return acagenda;
        }

        public void setAcagenda(String acagenda) {
            this.acagenda = acagenda;
        }

        public int getMid() {
            return mid;
        }

        public void setMid(int mid) {
            this.mid = mid;
        }

        public String getAcid() {
            return acid;
        }

        public void setAcid(String acid) {
            this.acid = acid;
        }

        public String getAcmanual() {
            return acmanual;
        }

        public void setAcmanual(String acmanual) {
            this.acmanual = acmanual;
        }

        public String getAcurl() {
            return acurl;
        }

        public void setAcurl(String acurl) {
            this.acurl = acurl;
        }
    }
}
