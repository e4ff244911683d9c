/*
 * Same envelope as ActivityInfoDetailBean: an int Code, a String Msg and a list Data of DataBean
 * records. Each record here has fewer fields, adding an int atype and having no accontent,
 * acprice, addtime or userid.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so changing the members of this class or DataBean changes the
 * derived one and breaks reading older serialized instances.
 */
public class ActivityInfoListBean implements Serializable {

    private int Code;
    private String Msg;

    /**
     * Returned by getData as the same list object, and null until set; callers sharing the bean
     * share the list.
     */
    private List<DataBean> Data;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Same simple name as ActivityInfoDetailBean.DataBean but a different type; code using both
     * must qualify them by their outer class.
     */
    public static class DataBean implements Serializable {
        private String acbegindate;
        private String acenddate;
        private int acid;
        private String acpicture2;
        private String acplace;
        private String actitle;
        private String acurl;
        /**
         * atype and status are ints, so each reads 0 when never set.
         */
        private int atype;
        private int status;

        public String getAcbegindate() {
            return acbegindate;
        }

        public String getAcenddate() {
            return acenddate;
        }

        public int getAcid() {
            return acid;
        }

        public String getAcpicture2() {
            return acpicture2;
        }

        public String getAcplace() {
            return acplace;
        }

        public String getActitle() {
            return actitle;
        }

        public String getAcurl() {
            return acurl;
        }

        public int getAtype() {
            return atype;
        }

        public int getStatus() {
            return status;
        }

        public void setAcbegindate(String acbegindate) {
            this.acbegindate = acbegindate;
        }

        public void setAcenddate(String acenddate) {
            this.acenddate = acenddate;
        }

        public void setAcid(int acid) {
            this.acid = acid;
        }

        public void setAcpicture2(String acpicture2) {
            this.acpicture2 = acpicture2;
        }

        public void setAcplace(String acplace) {
            this.acplace = acplace;
        }

        public void setActitle(String actitle) {
            this.actitle = actitle;
        }

        public void setAcurl(String acurl) {
            this.acurl = acurl;
        }

        public void setAtype(int atype) {
            this.atype = atype;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
