/*
 * Holds an int code, a text message and two independent lists, Data of DataBean items and Data1 of
 * DataBean1 items. The outer class and both item classes implement Serializable, so a whole
 * instance can go through Java serialization when both lists are serializable implementations such
 * as ArrayList. Nothing ties the two lists together: they are set separately and may differ in
 * length, be empty or be null. Accessors read and write fields directly with no checks, copies or
 * derived values.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

public class VideoListBean implements Serializable{

    private int Code;
    private String Msg;
    private List<DataBean> Data;
    private List<DataBean1> Data1;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public List<DataBean1> getData1() {
        return Data1;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public void setData1(List<DataBean1> Data1) {
        this.Data1 = Data1;
    }

    public static class DataBean implements Serializable{

        private int id;
        /**
         * industry and industryInt are stored side by side with no conversion between them;
         * setting one leaves the other unchanged, so a caller that needs both must set both.
         */
        private String industry;
        private int industryInt;
        private String title;
        private String coverpic;
        private String videourl;
        /**
         * viewnum and commentnum are plain ints: nothing here increments, bounds or checks them,
         * and they read 0 until set.
         */
        private int viewnum;
        private int commentnum;
        private int hs;
        /**
         * spanSize is only stored and returned; this class never reads it itself.
         */
        private int spanSize;

        public int getId() {
            return id;
        }

        public String getIndustry() {
            return industry;
        }

        public int getIndustryInt() {
            return industryInt;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverpic() {
            return coverpic;
        }

        public String getVideourl() {
            return videourl;
        }

        public int getViewnum() {
            return viewnum;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public int getHs() {
            return hs;
        }

        public int getSpanSize() {
            return spanSize;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public void setIndustryInt(int industryInt) {
            this.industryInt = industryInt;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCoverpic(String coverpic) {
            this.coverpic = coverpic;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public void setViewnum(int viewnum) {
            this.viewnum = viewnum;
        }

        public void setCommentnum(int commentnum) {
            this.commentnum = commentnum;
        }

        public void setHs(int hs) {
            this.hs = hs;
        }

        public void setSpanSize(int spanSize) {
            this.spanSize = spanSize;
        }
    }

    /**
     * DataBean1 shares id and title with DataBean but is a separate class, so items from one list
     * cannot be put into the other.
     */
    public static class DataBean1 implements Serializable{

        private int id;
        private String title;
        private String imageUrl;
        /**
         * ctype is an int that reads 0 until setCtype runs, so an unset item cannot be told apart
         * from one given 0.
         */
        private int ctype;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getCtype() {
            return ctype;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }
    }
}
