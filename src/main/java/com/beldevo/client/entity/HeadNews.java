/*
 * Holds one headline picture's text fields and ints, each with a plain getter and setter. xUtils
 * maps every field to a column of the same name in the headnews table, so renaming a field changes
 * its column.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * A headline picture of the picture channel; kept in "headnews" by its server id. belong is 1 for
 * the rows shown in the header gallery.
 */
@Table(name = "headnews")
public class HeadNews implements Serializable {
    private String imgUrl;
    private String title;
    private String url;
    @Id
    @NoAutoIncrement
    private int id;
    private String time;
    private int belong;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getBelong() {
        return belong;
    }

    public void setBelong(int belong) {
        this.belong = belong;
    }
}
