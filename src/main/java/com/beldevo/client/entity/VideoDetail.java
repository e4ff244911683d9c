/*
 * Mutable record that xUtils' DbUtils maps to one table row per instance; each getter returns its
 * field unchanged and each setter overwrites it, with no checks.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * A video as the legacy detail screen shows it; kept in "videodetail" by its server id.
 */
@Table(name = "videodetail")
public class VideoDetail implements Serializable {
    /**
     * The database does not generate this key, so the caller must set the id before saving;
     * otherwise every unsaved object keeps id 0 and they all map to the same row.
     */
    @Id
    @NoAutoIncrement
    private int id;
    private String title;
    private int replyNum;
    /**
     * time is kept as text, so ordering or date math on it needs parsing first.
     */
    private String time;
    private String introduction;
    private String videoUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
