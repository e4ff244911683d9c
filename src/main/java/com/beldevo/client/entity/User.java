package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The signed-in user, kept as the only row of the "user" table. The login replies' "EntityObject"
 * fills it by Gson (keys are the field names); vipTime, expireMin and activeMsg come from the
 * notice-count / membership replies ("time", "expireMin", "activeMsg"). The key is _id, which the
 * database assigns on save; updates of single columns copy it from the stored row.
 */
@Table(name = "user")
public class User {
    /**
     * The database generates this on the first save, and it is 0 before that. Writes keyed on it
     * touch only that one stored row.
     */
    @Id
    private int _id;
    /**
     * Field names double as the Gson keys of the login reply's "EntityObject", so renaming one
     * breaks that mapping.
     */
    private String userid;
    private String netname;//昵称
    private String myface;//头像
    private String userpassword;
    private String sign;//签名
    private String mobile;
    /**
     * 10 marks a paid member; 3 and 7 (with "yxqh" in uright) may read the case library.
     */
    private int utype;
    private String uright;
    /**
     * Ids of the channels the user chose, separated by "|".
     */
    private String appset;
    /**
     * Counts must arrive as whole numbers, quoted or not. An empty string or text here makes Gson
     * throw for the whole reply.
     */
    private int fansCount;
    private int followCount;
    /**
     * This comes from a "time" key, so it is set by hand rather than matched through Gson's field
     * names.
     */
    private String vipTime;//会员到期
    /**
     * Minutes until membership ends; -999999 means never a member.
     */
    private int expireMin;
    private String activeMsg;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNetname() {
        return netname;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public String getMyface() {
        return myface;
    }

    public void setMyface(String myface) {
        this.myface = myface;
    }

    public String getUserpassword() {
        return userpassword;
    }

    public void setUserpassword(String userpassword) {
        this.userpassword = userpassword;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public String getUright() {
        return uright;
    }

    public void setUright(String uright) {
        this.uright = uright;
    }

    public String getAppset() {
        return appset;
    }

    public void setAppset(String appset) {
        this.appset = appset;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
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
}
