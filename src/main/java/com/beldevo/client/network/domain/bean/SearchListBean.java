/*
 * Holds search results decoded from a server reply, one DataBean per hit with title, netname,
 * time, classext, image and id.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class SearchListBean implements Serializable {
    /**
     * Null if the reply has no Data key; an empty array gives an empty list.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        private String title;
        private String netname;
        private String time;
        private String classext;
        private String imageUrl;
        /**
         * Unlike most beans in this package, id is a String here, so it must be converted before
         * it is used where an int id is expected; a bare numeric id in the JSON still decodes into
         * this field.
         */
        private String id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNetname() {
            return netname;
        }

        public void setNetname(String netname) {
            this.netname = netname;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getClassext() {
            return classext;
        }

        public void setClassext(String classext) {
            this.classext = classext;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
