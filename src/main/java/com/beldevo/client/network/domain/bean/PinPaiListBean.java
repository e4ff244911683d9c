/*
 * Holds an int code, a text message and a list of DataBean rows, each with three ints, five
 * Strings and one boolean. Only the nested DataBean implements Serializable, so single rows can
 * pass through Java serialization while the holder cannot. Getters return fields as stored and
 * setters assign them without checks.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌列表
 *
 */
public class PinPaiListBean {

    private int Code;
    private String Msg;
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
     * The nine fields match PinPaiDetailBean.Data2Bean in name and type, yet the classes are
     * unrelated, so values move between them only by copying each field.
     */
    public static class DataBean implements Serializable {

        private int Id;
        private String Area;
        private String AreaExtend;
        private String ComSign;
        private int visit;
        private int tuijian;
        private String YeTai;
        /**
         * Unset, the flag reads false; its accessors isVeracity and setVeracity drop the field's
         * Is prefix, and setVeracity assigns without this. because its parameter name does not
         * hide the field.
         */
        private boolean IsVeracity;
        private String OperatingNames;

        public int getId() {
            return Id;
        }

        public String getArea() {
            return Area;
        }

        public String getAreaExtend() {
            return AreaExtend;
        }

        public String getComSign() {
            return ComSign;
        }

        public int getVisit() {
            return visit;
        }

        public int getTuijian() {
            return tuijian;
        }

        public String getYeTai() {
            return YeTai;
        }

        public boolean isVeracity() {
            return IsVeracity;
        }

        public String getOperatingNames() {
            return OperatingNames;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setArea(String Area) {
            this.Area = Area;
        }

        public void setAreaExtend(String AreaExtend) {
            this.AreaExtend = AreaExtend;
        }

        public void setComSign(String ComSign) {
            this.ComSign = ComSign;
        }

        public void setVisit(int visit) {
            this.visit = visit;
        }

        public void setTuijian(int tuijian) {
            this.tuijian = tuijian;
        }

        public void setYeTai(String YeTai) {
            this.YeTai = YeTai;
        }

        public void setVeracity(boolean Veracity) {
            IsVeracity = Veracity;
        }

        public void setOperatingNames(String OperatingNames) {
            this.OperatingNames = OperatingNames;
        }
    }
}
