/*
 * Holds a reply's Code, Msg and an EntityObject of four strings: prepayId, nonceStr, timeStamp and
 * paySign. The nested class shares its simple name with the field that holds it, and Gson fills
 * both by exact key.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipOrderCreatePayBean implements Serializable {
    private int Code;
    /**
     * Null when the reply carries no EntityObject, which callers must check before reading the
     * four strings.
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

    public static class EntityObject implements Serializable {
        private String prepayId;
        private String nonceStr;
        /**
         * A String, so Gson keeps a JSON number here as its literal text, with no int range limit.
         */
        private String timeStamp;
        private String paySign;

        public String getPrepayId() {
            return prepayId;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getPaySign() {
            return paySign;
        }

        public void setPaySign(String paySign) {
            this.paySign = paySign;
        }
    }
}
