/*
 * Holds a list reply with two independent arrays. Data1 holds Data1Bean items with image, title
 * and id. Data holds DataBean items with title, industry, time, type, counters, picture and id.
 * Nothing links an entry in one list to an entry in the other, and either list can be null if its
 * key is absent.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class PresentationListBean implements Serializable {
    /**
     * Data1 is matched by its exact key name; a reply that omits it leaves this null while Data
     * can still be filled.
     */
    private List<Data1Bean> Data1;
    private List<DataBean> Data;

    public List<Data1Bean> getData1() {
        return Data1;
    }

    public void setData1(List<Data1Bean> Data1) {
        this.Data1 = Data1;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * Data1Bean is a smaller shape than DataBean and carries no type, industry or counters.
     */
    public static class Data1Bean implements Serializable {
        private String imageUrl;
        private String title;
        private int id;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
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

    public static class DataBean implements Serializable {
        private String title;
        private String industry;
        private String addtime;
        /**
         * type is an int code that is not interpreted here; 0 results when the key is missing.
         */
        private int type;
        /**
         * viewnum and buynum are Strings, as in PresentationDetailBean.DataBean, so a list item
         * and its detail record expose the counters in the same form.
         */
        private String viewnum;
        private String buynum;
        private String pic;
        private int id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIndustry() {
            return industry;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getViewnum() {
            return viewnum;
        }

        public void setViewnum(String viewnum) {
            this.viewnum = viewnum;
        }

        public String getBuynum() {
            return buynum;
        }

        public void setBuynum(String buynum) {
            this.buynum = buynum;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
