/*
 * Holds a paged video-list response (status code, message and two lists) and turns its Data
 * entries into the Aliyun player's VideoListBean list. Callers fill it through the setters, then
 * pass the whole object to the static getListPlayerData. That method reads only Data and leaves
 * Data1 aside. The class and both nested beans are Serializable, so their field names are part of
 * the serialized form.
 */
package com.beldevo.client.network.domain.bean.v2;

import com.aliyun.player.aliyunplayerbase.bean.AliyunVideoListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoListBeanV2 implements Serializable {

    /**
     * Field names keep their capital first letter as they stand. Because they belong to the
     * serialized form, renaming any of these four changes what earlier serialized objects load
     * into.
     */
    private int Code;
    private String Msg;
    private List<DataBean> Data;
    private List<DataBean1> Data1;

    /**
     * Builds a fresh list on every call, with one player bean per Data entry in the same order.
     * Three entries give three beans. A null response or null Data gives an empty list, the same
     * as an empty Data. Entries must be non-null, since each is read without a check.
     */
    public static List<AliyunVideoListBean.VideoDataBean.VideoListBean> getListPlayerData(VideoListBeanV2 data){
        List<AliyunVideoListBean.VideoDataBean.VideoListBean> listBeans = new ArrayList<>();
        if(data == null || data.getData() == null){
            return listBeans;
        }
        for (DataBean dataBean : data.getData()) {
            AliyunVideoListBean.VideoDataBean.VideoListBean bean = new AliyunVideoListBean.VideoDataBean.VideoListBean();
            bean.setId(dataBean.getId());
            bean.setColumns(dataBean.getColumns());
            // The video URL is stored as the player bean's videoId, not in a URL field.
            bean.setVideoId(dataBean.getVideourl());
            bean.setTitle(dataBean.getTitle());
            bean.setCoverUrl(dataBean.getCoverpic());
            bean.setHs(dataBean.getHs());
            //此处url与coverUrl一致
            bean.setFirstFrameUrl(dataBean.getCoverpic());
            // Every bean gets the fixed censor status "success"; nothing in the entry is consulted
            // for it.
            bean.setCensorStatus("success");
            listBeans.add(bean);
        }
        return listBeans;
    }

    public int getCode() {
        return Code;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public List<DataBean1> getData1() {
        return Data1;
    }

    public String getMsg() {
        return Msg;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public void setData1(List<DataBean1> Data1) {
        this.Data1 = Data1;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /**
     * One video row. Only id, columns, videourl, title, coverpic and hs reach the player bean.
     * coverpic1, industry, industryInt, spanSize, viewnum and commentnum are not copied by
     * getListPlayerData.
     */
    public static class DataBean implements Serializable  {

        private int columns;
        private String coverpic;
        private String coverpic1;
        private int hs;
        private int id;
        private String industry;
        private int industryInt;
        private int spanSize;
        private String title;
        private String videourl;
        private int viewnum;
        private int commentnum;

        public int getColumns() {
            return columns;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public String getCoverpic() {
            return coverpic;
        }

        public String getCoverpic1() {
            return coverpic1;
        }

        public int getHs() {
            return hs;
        }

        public int getId() {
            return id;
        }

        public String getIndustry() {
            return industry;
        }

        public int getIndustryInt() {
            return industryInt;
        }

        public int getSpanSize() {
            return spanSize;
        }

        public String getTitle() {
            return title;
        }

        public String getVideourl() {
            return videourl;
        }

        public int getViewnum() {
            return viewnum;
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        public void setCommentnum(int commentnum) {
            this.commentnum = commentnum;
        }

        public void setCoverpic(String coverpic) {
            this.coverpic = coverpic;
        }

        public void setCoverpic1(String coverpic1) {
            this.coverpic1 = coverpic1;
        }

        public void setHs(int hs) {
            this.hs = hs;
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

        public void setSpanSize(int spanSize) {
            this.spanSize = spanSize;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public void setViewnum(int viewnum) {
            this.viewnum = viewnum;
        }
    }

    /**
     * A cid and name pair carried in Data1; getListPlayerData does not read these.
     */
    public static class DataBean1 implements Serializable  {

        private int cid;
        private String name;

        public int getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
