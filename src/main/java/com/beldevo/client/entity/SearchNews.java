/*
 * Holds one search hit as text fields plus the ints type and id, each with a plain getter and
 * setter. A nested enum pairs four constants with fixed int codes.
 */
package com.beldevo.client.entity;

import java.io.Serializable;

/**
 * Parsed with Gson from the server's JSON; the field names are the JSON keys.
 */
public class SearchNews implements Serializable {
    private String time;
    /**
     * type is a plain int. It stays 0 when missing, which equals INFORMATION's code if compared
     * with EnumCtype.
     */
    private int type;
    private String netname;
    private String imageUrl;
    private String title;
    private int id;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNetname() {
        return netname;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * This enum is a separate type from the same-named ones in MyNotice and TopNews, so constants
     * from different classes are never equal; compare the getValue() numbers instead.
     */
    public static enum EnumCtype {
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
