package com.beldevo.client.bean;

import java.io.Serializable;

/**
 * A push payload (JSON) as the push receiver parses it: type is the content type (EnumCtype),
 * objectId the item to open.
 */
public class GeTuiMessage implements Serializable {
    private int type;
    private int objectId;
    /**
     * The capital M matches the JSON key; Gson maps by field name, so renaming this field leaves
     * the message null.
     */
    private String Msg;
    private String ext;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Codes are the values, not the ordinals: VIDEO has ordinal 2 but value 23.
     */
    public static enum EnumCtype {
        INFORMATION(0), GALLERY(2), VIDEO(23), SPECIALCOLUMN(29), BAOLIAO(99);

        private final int value;

        EnumCtype(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
