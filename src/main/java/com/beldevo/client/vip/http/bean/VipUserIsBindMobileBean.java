package com.beldevo.client.vip.http.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipUserIsBindMobileBean implements Serializable {
    /**
     * Named after the JSON keys "Code" and "Msg". If the reply omits them, Code stays 0 and Msg
     * null.
     */
    private int Code;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }
}
