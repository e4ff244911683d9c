/*
 * Data holder for a saved item, mapped to the table "house8" and keyed by fid, with a nested enum
 * that names int codes. The full constructor fills all nine fields, but its parameter order
 * differs from the field order.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "house8")
public class HouseInfo {
    /**
     * The primary key is supplied by the caller, not generated, so fid must be unique per row.
     */
    @Id
    @NoAutoIncrement
    private int fid;//收藏ID
    private int dataID;
    private int ctype;
    private String userId;
    private String title;
    /**
     * The Java field from is stored under the column name "author"; "from" is also a SQL keyword.
     */
    @Column(column = "author")
    private String from;//作者
    private String addtime;//时间
    private String imageUrl;//图集，视频，专栏的封面
    private String picList;

    public String getAddtime() {
        return addtime;
    }

    public int getCtype() {
        return ctype;
    }

    public int getDataID() {
        return dataID;
    }

    public int getFid() {
        return fid;
    }

    public String getFrom() {
        return from;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPicList() {
        return picList;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setDataID(int dataID) {
        this.dataID = dataID;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPicList(String picList) {
        this.picList = picList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Parameter order is fid, dataID, userId, title, ctype, from, imageUrl, addtime, picList;
     * userId comes before title and ctype after title, unlike the field order.
     */
    public HouseInfo(int fid, int dataID, String userId, String title, int ctype, String from, String imageUrl, String addtime, String picList) {
        this.fid = fid;
        this.dataID = dataID;
        this.title = title;
        this.userId = userId;
        this.ctype = ctype;
        this.from = from;
        this.imageUrl = imageUrl;
        this.addtime = addtime;
        this.picList = picList;
    }

    public HouseInfo() {

    }

    /**
     * Maps four names to fixed int codes: INFORMATION 0, GALLERY 2, VIDEO 23, SPECIALCOLUMN 29.
     * getValue returns the code, for example VIDEO.getValue() is 23, and there is no lookup from a
     * code back to a constant.
     */
    public enum EnumCtype {
        INFORMATION(0), GALLERY(2), VIDEO(23), SPECIALCOLUMN(29);

        EnumCtype(int type) {
            this.value = type;
        }

        private int value;

        public int getValue() {
            return value;
        }

    }
}
