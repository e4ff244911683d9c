/*
 * Holds a tip for display and local storage. xUtils maps each field to a column of the "baoliao"
 * table by its field name, and Serializable lets the object travel in intents or bundles. The
 * accessors only copy values and check nothing.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * A tip (报料) with its text, pictures and counts; kept in "baoliao" by its server id.
 */
@Table(name = "baoliao")
public class Baoliao implements Serializable {
    private int isshow;
    private String face;
    private String netname;
    private String title;
    /**
     * id is the primary key, and NoAutoIncrement makes xUtils keep the value set on the object, so
     * the server's id must be set before saving.
     */
    @Id
    @NoAutoIncrement
    private int id;
    /**
     * picList and addtime are kept as plain strings as received; nothing here parses them.
     */
    private String picList;
    private String content;
    private String addtime;
    /**
     * hf and up are plain int counts stored as given; nothing in this class keeps them in step
     * with the server.
     */
    private int hf;
    private int up;

    public int getIsshow() {
        return isshow;
    }

    public void setIsshow(int isshow) {
        this.isshow = isshow;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNetname() {
        return netname;
    }

    public void setNetname(String netname) {
        this.netname = netname;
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

    public String getPicList() {
        return picList;
    }

    public void setPicList(String picList) {
        this.picList = picList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getHf() {
        return hf;
    }

    public void setHf(int hf) {
        this.hf = hf;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }
}
