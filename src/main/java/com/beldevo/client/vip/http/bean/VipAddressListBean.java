package com.beldevo.client.vip.http.bean;

import com.beldevo.client.network.domain.bean.MyAddressListBean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipAddressListBean implements Serializable {
    /**
     * Unlike most beans here, this reply carries Code and Msg next to Data. A missing Code reads
     * as 0.
     */
    private int Code;
    /**
     * Gson fills each element from the fields it inherits, since the element type declares none of
     * its own.
     */
    private List<DataBean> Data;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /** One address, as the address list screen's MyAddressListBean has it. */
    public static class DataBean extends MyAddressListBean.DataBean {
    }
}
