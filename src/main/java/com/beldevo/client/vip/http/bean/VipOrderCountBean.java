/*
 * Holds a reply's Code and an EntityObject with two int counts, count2 and count3. No Msg field
 * exists, so Gson drops any Msg key the reply sends.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipOrderCountBean implements Serializable {
    private int Code;
    /**
     * Null if the reply has no EntityObject; the counts inside default to 0 when their keys are
     * missing.
     */
    private EntityObjectBean EntityObject;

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

    public static class EntityObjectBean implements Serializable {
        private int count2;
        private int count3;

        public int getCount2() {
            return count2;
        }

        public void setCount2(int count2) {
            this.count2 = count2;
        }

        public int getCount3() {
            return count3;
        }

        public void setCount3(int count3) {
            this.count3 = count3;
        }
    }
}
