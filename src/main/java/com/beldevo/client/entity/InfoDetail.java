/*
 * Holds a full article as text and int fields, each with a plain getter and setter and no other
 * logic. xUtils maps every field to a column of the same name in the infodetail table. Because
 * column names come from the field names, renaming a field changes its column, and stored rows no
 * longer fill it. All fields are String or int, so an instance can be written whole with Java
 * serialization.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * An article as the legacy detail screen shows it; kept in "infodetail" by its server id
 * so that it can be read back offline.
 */
@Table(name = "infodetail")
public class InfoDetail implements Serializable {
    private String content;
    /**
     * zanNum and replyNum are plain ints with no check; they hold whatever count was set, and 0 by
     * default.
     */
    private int zanNum;
    private int replyNum;
    private String time;
    private String title;
    private String netname;
    private String key;
    /**
     * Stored as one text column. Nothing in this class parses it, so any structure inside stays
     * encoded in the string.
     */
    private String relateJsonStr;
    /**
     * isOriginal is an int, not a boolean, so any value can be stored; only the caller decides how
     * the value is read.
     */
    private int isOriginal;
    private String userid;
    private String face;
    private String tags;
    private String lstitle;
    @Id
    @NoAutoIncrement
    private int id;
    /**
     * uid is an int while userid above is a String; the class keeps both and does not link them.
     */
    private int uid;
    private String imageUrl;
    private String abstracts;
    private String from;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNetname() {
        return netname;
    }

    public void setNetname(String netname) {
        this.netname = netname;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRelateJsonStr() {
        return relateJsonStr;
    }

    public void setRelateJsonStr(String relateJsonStr) {
        this.relateJsonStr = relateJsonStr;
    }

    public int getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(int isOriginal) {
        this.isOriginal = isOriginal;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getLstitle() {
        return lstitle;
    }

    public void setLstitle(String lstitle) {
        this.lstitle = lstitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
