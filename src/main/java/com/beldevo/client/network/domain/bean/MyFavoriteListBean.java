/*
 * Holds a favorites list decoded from a server reply. Each DataBean is one saved item with its
 * ctype code, fvtag, title, from, time, image and the dataID it points to. The types are plain
 * storage for Gson and Java serialization and check nothing.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class MyFavoriteListBean implements Serializable {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        /**
         * ctype is an int code that is not interpreted here; readers that branch on it receive 0
         * when the key is missing.
         */
        private int ctype;
        private String fvtag;
        private String title;
        private String from;
        private String addtime;
        private String imageUrl;
        /**
         * dataID keeps its exact casing because Gson matches keys by exact field name; a key
         * spelled dataId would leave this at 0.
         */
        private int dataID;

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public String getFvtag() {
            return fvtag;
        }

        public void setFvtag(String fvtag) {
            this.fvtag = fvtag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getDataID() {
            return dataID;
        }

        public void setDataID(int dataID) {
            this.dataID = dataID;
        }
    }
}
