/*
 * Maps one row of the localgood table through xUtils' database annotations: dataId, dataType and
 * userId are its columns, and id, marked @Id, is the row key.
 */
package com.beldevo.client.revision2020.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * A like the user gave, kept locally: dataId the item, dataType its kind (1 article, 3 moment) and
 * userId its owner.
 */
@Table(name = "localgood")
public class LocalGood implements Serializable {
    @Id
    private int id;
    private int dataId;
    private int dataType;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lets the xUtils database layer create an instance by reflection before filling it from a
     * row's columns.
     */
    public LocalGood() {
    }

    /**
     * Leaves id at 0; dataType takes the codes listed in the class comment.
     */
    public LocalGood(int dataId, int dataType, String userId) {
        this.dataId = dataId;
        this.dataType = dataType;
        this.userId = userId;
    }
}
