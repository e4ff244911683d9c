/*
 * Holds one notice as text fields and the ints iszan, target, type and objectId, each with a plain
 * getter and setter. A nested enum pairs four constants with fixed int codes. The enum is not tied
 * to any field here; a caller maps an int to it only by comparing with getValue().
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class MyNotice implements Serializable {
    private String fname;
    /**
     * iszan is an int, so if it is missing from the JSON it stays 0, as do target, type and
     * objectId below.
     */
    private int iszan;
    private String pcontent;
    private String addtime;
    private int target;
    private String rcontent;
    private String pic;
    private String face;
    private int type;
    private int objectId;

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public int getIszan() {
        return iszan;
    }

    public void setIszan(int iszan) {
        this.iszan = iszan;
    }

    public String getPcontent() {
        return pcontent;
    }

    public void setPcontent(String pcontent) {
        this.pcontent = pcontent;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public String getRcontent() {
        return rcontent;
    }

    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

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

    public static enum EnumCtype {
        /**
         * The codes are sparse, so ordinal() differs from getValue(). VIDEO.ordinal() is 2, the
         * same number as GALLERY.getValue(), so matching a code against ordinal() would read 2 as
         * VIDEO instead of GALLERY.
         */
        INFORMATION(0), GALLERY(2), VIDEO(23), SPECIALCOLUMN(29);

        private final int value;

        EnumCtype(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
