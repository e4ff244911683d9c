/*
 * Carries an address list decoded from a server reply, one DataBean per entry, with no logic
 * beyond storage.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class MyAddressListBean implements Serializable {
    /**
     * Null when the key is absent; an empty array gives an empty list.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        /**
         * An int flag, so a missing key reads as 0. The class does not ensure that at most one
         * entry is flagged; that depends only on what the server sends.
         */
        private int isdefault;
        private String name;
        private String phone;
        private String address;
        /**
         * Plain int, so an absent key decodes as 0, the same as a real id of 0.
         */
        private int id;

        public int getIsdefault() {
            return isdefault;
        }

        public void setIsdefault(int isdefault) {
            this.isdefault = isdefault;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
