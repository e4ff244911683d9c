/*
 * Holds an int code, a text message and a list of DataBean rows, each with two ints and four
 * Strings. Only DataBean implements Serializable, so rows can go through Java serialization on
 * their own but a ServiceListBean cannot. The accessors read and write fields directly with no
 * checks or copies.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务列表
 */
public class ServiceListBean {

    private int Code;
    private String Msg;
    /**
     * getData returns this same list, so changes a caller makes to it show up here; it is null
     * until setData runs.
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

    public static class DataBean implements Serializable{

        private int id;
        private String name;
        private String industry;
        private String coverpic;
        private int viewnum;
        /**
         * addtime is kept as text and is never parsed or checked here.
         */
        private String addtime;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIndustry() {
            return industry;
        }

        public String getCoverpic() {
            return coverpic;
        }

        public int getViewnum() {
            return viewnum;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public void setCoverpic(String coverpic) {
            this.coverpic = coverpic;
        }

        public void setViewnum(int viewnum) {
            this.viewnum = viewnum;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }
    }
}
