package com.beldevo.client.network.domain.bean;

import com.beldevo.client.entity.WeixinPay;
import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class PreWXRewardBean implements Serializable {
    /**
     * Reads 0 when the key is absent.
     */
    private int Code;
    /**
     * Gson also fills the fields EntityObject inherits from WeixinPay, so that class's field names
     * act as JSON keys too.
     */
    private EntityObject EntityObject;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public EntityObject getEntityObject() {
        return EntityObject;
    }

    public void setEntityObject(EntityObject EntityObject) {
        this.EntityObject = EntityObject;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /** WeChat's pay parameters, the same fields as the legacy screens' WeixinPay. */
    public static class EntityObject extends WeixinPay {
    }
}
