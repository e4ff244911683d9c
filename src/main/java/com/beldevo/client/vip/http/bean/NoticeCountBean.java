/*
 * Holds a parsed server reply: a numeric Code, a text Msg and an EntityObject whose time,
 * expireMin, activeMsg, count3, count4 and utype come from the JSON object under that key. Gson
 * fills each field by its exact name, so keys absent from the reply leave ints at 0 and references
 * at null.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class NoticeCountBean implements Serializable {
    /**
     * Matched to the JSON key case-sensitively, so a reply spelling it "code" leaves this at 0,
     * the same value a reply sending 0 gives.
     */
    private int Code;
    /**
     * Null when the reply has no EntityObject key or sends null, so callers must check it before
     * reading the counts.
     */
    private EntityObjectBean EntityObject;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public EntityObjectBean getEntityObject() {
        return EntityObject;
    }

    public void setEntityObject(EntityObjectBean EntityObject) {
        this.EntityObject = EntityObject;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public static class EntityObjectBean implements Serializable {
        private String time;
        /**
         * An int, so a decimal JSON value here makes Gson fail the whole parse instead of
         * rounding.
         */
        private int expireMin;
        private String activeMsg;
        private int count3;
        private int count4;
        private int utype;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getExpireMin() {
            return expireMin;
        }

        public void setExpireMin(int expireMin) {
            this.expireMin = expireMin;
        }

        public String getActiveMsg() {
            return activeMsg;
        }

        public void setActiveMsg(String activeMsg) {
            this.activeMsg = activeMsg;
        }

        public int getCount3() {
            return count3;
        }

        public void setCount3(int count3) {
            this.count3 = count3;
        }

        public int getCount4() {
            return count4;
        }

        public void setCount4(int count4) {
            this.count4 = count4;
        }

        public int getUtype() {
            return utype;
        }

        public void setUtype(int utype) {
            this.utype = utype;
        }
    }
}
