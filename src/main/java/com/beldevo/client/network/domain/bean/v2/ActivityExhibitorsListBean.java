/*
 * Holds a reply whose Data array lists people, each entry with four String fields. Any other key
 * of the reply has no field here, and Gson skips it.
 */
package com.beldevo.client.network.domain.bean.v2;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class ActivityExhibitorsListBean implements Serializable {
    /**
     * Null when the reply has no Data key; an empty array gives an empty list instead.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * All four fields are Strings, so a key missing from an entry leaves that field null rather
     * than empty.
     */
    public static class DataBean implements Serializable {
        private String name;
        private String contact;
        private String intro;
        private String position;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }
    }
}
