/*
 * Holds a topic detail reply. EntityObject carries the topic header with image, headdesc, keyList,
 * comment count, title and id, and Data lists the topic's articles. Data extends
 * SubArticleListBean.Data without adding fields, so each article here decodes exactly as in the
 * article list reply.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class SubjectDetailBean implements Serializable {
    /**
     * Null if the reply has no EntityObject key, whether or not Data was filled.
     */
    private EntityObject EntityObject;
    private List<Data> Data;

    public EntityObject getEntityObject() {
        return EntityObject;
    }

    public void setEntityObject(EntityObject EntityObject) {
        this.EntityObject = EntityObject;
    }

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    /** One article of the topic, as the topic's article list reply has it. */
    public static class Data extends SubArticleListBean.Data {
    }

    public static class EntityObject implements Serializable {
        private String imageUrl;
        private String headdesc;
        /**
         * keyList is held as one String despite its name, so a JSON array under this key would
         * fail the parse.
         */
        private String keyList;
        /**
         * cmtNum is an int, so a missing key means 0.
         */
        private int cmtNum;
        private String title;
        private int id;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getHeaddesc() {
            return headdesc;
        }

        public void setHeaddesc(String headdesc) {
            this.headdesc = headdesc;
        }

        public String getKeyList() {
            return keyList;
        }

        public void setKeyList(String keyList) {
            this.keyList = keyList;
        }

        public int getCmtNum() {
            return cmtNum;
        }

        public void setCmtNum(int cmtNum) {
            this.cmtNum = cmtNum;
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
    }
}
