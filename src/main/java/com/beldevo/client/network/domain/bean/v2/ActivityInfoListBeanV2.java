package com.beldevo.client.network.domain.bean.v2;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class ActivityInfoListBeanV2 implements Serializable {
    /**
     * Holds a reply whose Data array lists activities. Each entry has the fields needed for a list
     * row: id, type, status, price, title, dates, place and acpicture2. An absent key leaves a
     * String field null and an int field 0.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * One entry of Data; it shares its key names with ActivityInfoDetailBeanV2's entries, so the
     * same acid appears in both replies.
     */
    public static class DataBean implements Serializable {
        private String acid;
        /**
         * atype and status are ints; a key missing from the entry leaves 0.
         */
        private int atype;
        private int status;
        /**
         * acprice is a String, so it keeps whatever text the reply sends, unlike
         * MeetingForumListBean, which reads its price into an int.
         */
        private String acprice;
        private String actitle;
        /**
         * The begin and end dates are kept as the raw Strings of the reply, with no parsing here.
         */
        private String acbegindate;
        private String acenddate;
        private String acplace;
        private String acpicture2;

        public String getAcid() {
            return acid;
        }

        public void setAcid(String acid) {
            this.acid = acid;
        }

        public int getAtype() {
            return atype;
        }

        public void setAtype(int atype) {
            this.atype = atype;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAcprice() {
            return acprice;
        }

        public void setAcprice(String acprice) {
            this.acprice = acprice;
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

        public String getAcpicture2() {
            return acpicture2;
        }

        public void setAcpicture2(String acpicture2) {
            this.acpicture2 = acpicture2;
        }
    }
}
