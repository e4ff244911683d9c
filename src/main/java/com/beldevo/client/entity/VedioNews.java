/*
 * Mutable record that xUtils' DbUtils maps column for column onto a table row, and that Java
 * serialization can copy whole, since every field is a String or an int.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * One video in the legacy video list; kept in "vedionews" by its server id with its channel.
 */
@Table(name = "vedionews")
public class VedioNews implements Serializable {
    private String title;
    private String playTimes;
    private String imgUrl;
    /**
     * The primary key is used as set rather than generated, so setId must run before the object is
     * saved, and two objects with the same id share one row.
     */
    @Id
    @NoAutoIncrement
    private int id;
    private int channel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
