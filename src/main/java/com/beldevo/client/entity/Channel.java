package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Data holder for a channel entry, mapped to the table "channel2". It has setters and two
 * constructors, one filling every field and one leaving them at 0 and null.
 */
@Table(name = "channel2")
public class Channel {
    @NoAutoIncrement
    private int id;
    private String title;
    private int isShow;
    private int orderid;

    public int getId() {
        return id;
    }

    public int getOrderid() {
        return orderid;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The accessor pair is isShow/setShow, but the value is an int, not a boolean.
     */
    public int isShow() {
        return isShow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public void setShow(int show) {
        isShow = show;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Channel(int id, String title, int isShow, int orderid) {
        this.id = id;
        this.title = title;
        this.isShow = isShow;
        this.orderid = orderid;
    }

    public Channel() {

    }
}
