/*
 * Holds one picture's fields with plain getters and setters and no other logic. xUtils maps each
 * field to a column of the same name in the picturedetail table.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * One picture of a gallery; kept in "picturedetail" under the gallery's photoId, with a key the
 * database assigns.
 */
@Table(name = "picturedetail")
public class PictureDetail implements Serializable {
    @Id
    private int id;
    private String imgUrl;
    private String title;
    private String addtime;
    private String memo;
    /**
     * photoId is an ordinary column, not a key, so many rows may share one value.
     */
    private int photoId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }
}
