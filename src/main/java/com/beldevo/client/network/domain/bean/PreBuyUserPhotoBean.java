package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class PreBuyUserPhotoBean implements Serializable {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Each item carries one "photo" string. The list itself is null when "Data" is absent.
     */
    public static class DataBean implements Serializable {
        private String photo;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }
}
