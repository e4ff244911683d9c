/*
 * Holds one gallery's fields with plain getters and setters and no other logic. xUtils maps each
 * field to a column of the same name in the picturenews table.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * One gallery in the picture channel list; kept in "picturenews" by its server id with the
 * channel it was listed under.
 */
@Table(name = "picturenews")
public class PictureNews implements Serializable {
    private String title;
    /**
     * imgNum is stored as given; nothing here ties it to a count of stored pictures.
     */
    private int imgNum;
    private String imgUrl;
    /**
     * The key is the caller-set id alone, so one gallery has at most one row. Saving id 42 under
     * channel 1 and then under channel 3 cannot give two rows, and that single row carries only
     * one channel.
     */
    @Id
    @NoAutoIncrement
    private int id;
    private String time;
    private int channel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgNum() {
        return imgNum;
    }

    public void setImgNum(int imgNum) {
        this.imgNum = imgNum;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
