package com.beldevo.client.revision2020.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * A favourite the user made, kept locally: collectId is the server's favourite id (sent back as
 * "houseID" to remove it), dataId the item, dataType its kind (0 presentation/ebook, 1 article,
 * 2 video, 3 moment, 4 subject, 5 brand, 6 market, 7 goods, 8 service) and userId its owner.
 */
@Table(name = "localcollect")
public class LocalCollect implements Serializable {
    /**
     * The local row key, separate from collectId. The four-argument constructor leaves it 0.
     */
    @Id
    private int id;
    private int collectId;
    private int dataId;
    private int dataType;
    /**
     * Stored as a string, unlike the int ids above.
     */
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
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
     * Declared because the field constructor removes Java's default one, and reading rows back
     * needs a no-argument constructor.
     */
    public LocalCollect() {
    }

    public LocalCollect(int collectId, int dataId, int dataType, String userId) {
        this.collectId = collectId;
        this.dataId = dataId;
        this.dataType = dataType;
        this.userId = userId;
    }
}
