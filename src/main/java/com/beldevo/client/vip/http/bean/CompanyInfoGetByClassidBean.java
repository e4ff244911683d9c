/*
 * Holds a list under the Data key; each DataBean has five string fields, content, from, fdate, tag
 * and addtime, set and read through plain accessors with no checks. Data and any unset field stay
 * null. Both classes implement Serializable so a whole reply, list entries included, can go
 * through default Java serialization.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class CompanyInfoGetByClassidBean implements Serializable {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        private String content;
        private String from;
        /**
         * fdate and addtime are plain strings; nothing here parses or compares them as dates.
         */
        private String fdate;
        /**
         * tag is a single string, not a list, so any splitting into several tags is up to the
         * caller.
         */
        private String tag;
        private String addtime;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getFdate() {
            return fdate;
        }

        public void setFdate(String fdate) {
            this.fdate = fdate;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }
    }
}
