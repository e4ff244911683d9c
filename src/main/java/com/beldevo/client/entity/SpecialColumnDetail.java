/*
 * Data holder for the full detail of a special-column entry, mapped to the table
 * "specialcolumndetail" and keyed by logid. It stores comment and like counts, author fields (uid,
 * userid, netname, face, lstitle, tags), the title, cover, time, body and three further strings.
 * Every member is a plain getter or setter: nothing is parsed, checked or derived, and unset
 * counts read as 0 and unset strings as null.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "specialcolumndetail")
public class SpecialColumnDetail {
    @Id
    @NoAutoIncrement
    private int logid;
    private int cmtNum;//评论数量
    private int uid;
    /**
     * An int counter like cmtNum; the class neither increments it nor checks its range.
     */
    private int zanNum;
    private String tags;//标签
    private String lstitle;
    private String userid;
    private String netname;//姓名
    private String face;//头像
    private String title;//标题
    private String imageUrl;//封面
    private String addtime;//发布时间
    private String content;//内容
    /**
     * Stored and returned as set; nothing here derives it from content.
     */
    private String abstracts;
    private String key;
    /**
     * A plain String column; this class never parses it.
     */
    private String relateJsonStr;

    public String getAbstracts() {
        return abstracts;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getCmtNum() {
        return cmtNum;
    }

    public String getContent() {
        return content;
    }

    public String getFace() {
        return face;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    public int getLogid() {
        return logid;
    }

    public String getLstitle() {
        return lstitle;
    }

    public String getNetname() {
        return netname;
    }

    public String getRelateJsonStr() {
        return relateJsonStr;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public String getUserid() {
        return userid;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setCmtNum(int cmtNum) {
        this.cmtNum = cmtNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public void setLstitle(String lstitle) {
        this.lstitle = lstitle;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public void setRelateJsonStr(String relateJsonStr) {
        this.relateJsonStr = relateJsonStr;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }
}
