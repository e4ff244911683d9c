/*
 * Holds a reply with both envelopes filled: EntityObject is one person with qrcode, contact, name
 * and company. Data is a list of entries with f_name, f_time and f_place. Either part is null when
 * its key is missing from the reply.
 */
package com.beldevo.client.network.domain.bean.v2;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class MeetingUserInfoBean implements Serializable {
    /**
     * Null when the reply carries no EntityObject key, so a caller needs to check it before
     * reading the person's fields.
     */
    private EntityObjectBean EntityObject;
    /**
     * Null when Data is absent; an empty array gives an empty list.
     */
    private List<DataBean> Data;

    public EntityObjectBean getEntityObject() {
        return EntityObject;
    }

    public void setEntityObject(EntityObjectBean EntityObject) {
        this.EntityObject = EntityObject;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Uses the same f_ keys as MeetingForumListBean's entries but has no f_price field, so a price
     * sent in these entries is skipped by Gson.
     */
    public static class DataBean implements Serializable {
        private String f_name;
        private String f_time;
        private String f_place;

        public String getF_name() {
            return f_name;
        }

        public void setF_name(String f_name) {
            this.f_name = f_name;
        }

        public String getF_time() {
            return f_time;
        }

        public void setF_time(String f_time) {
            this.f_time = f_time;
        }

        public String getF_place() {
            return f_place;
        }

        public void setF_place(String f_place) {
            this.f_place = f_place;
        }
    }

    public static class EntityObjectBean implements Serializable {
        /**
         * Kept as the String the reply sends; this class neither decodes nor renders it.
         */
        private String qrcode;
        private String contact;
        private String name;
        private String company;

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }
    }
}
