/*
 * Plain data holder for an author record: private fields, each with a getter and a setter, and no
 * validation or derived values. Unset ints read as 0 and unset strings as null.
 */
package com.beldevo.client.entity;

public class Author {
    /**
     * An int with no range check; it stays 0 unless setCount is called.
     */
    private int count;
    private String face;//作者头像
    private String netname;//作者昵称
    private int uid;//作者ID
    private String userid;//作者userID
    private String lstitle;//作者title
    private String tags;//作者tags
    /**
     * Stored as an int, not a boolean, and returned exactly as set; the class gives its values no
     * meaning.
     */
    private int isfriend;

    public int getCount() {
        return count;
    }

    public String getFace() {
        return face;
    }

    public int getIsfriend() {
        return isfriend;
    }

    public String getLstitle() {
        return lstitle;
    }

    public String getNetname() {
        return netname;
    }

    public String getTags() {
        return tags;
    }

    public int getUid() {
        return uid;
    }

    public String getUserid() {
        return userid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }

    public void setLstitle(String lstitle) {
        this.lstitle = lstitle;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
