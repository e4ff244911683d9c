/*
 * Holds a video-list response whose Data entries carry author, introduction and counters, and maps
 * them into the Aliyun player's VideoListBean list through the static getListPlayerData. The
 * response has only the one list. The mapping copies nine DataBean fields and makes two fixed
 * choices: the cover picture doubles as the first-frame URL, and the censor status is always
 * "success". All types are Serializable, so field names are part of the serialized form.
 */
package com.beldevo.client.network.domain.bean.v2;

import com.aliyun.player.aliyunplayerbase.bean.AliyunVideoListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoListBeanV3 implements Serializable {

    private int Code;
    private String Msg;
    private List<DataBean> Data;

    /**
     * Returns a new list on each call, with one bean per Data entry and the order kept. A null
     * response, null Data or empty Data all give an empty list. Each entry is dereferenced without
     * a null check, so Data must not contain null.
     */
    public static List<AliyunVideoListBean.VideoDataBean.VideoListBean> getListPlayerData(VideoListBeanV3 data){
        List<AliyunVideoListBean.VideoDataBean.VideoListBean> listBeans = new ArrayList<>();
        if(data == null || data.getData() == null){
            return listBeans;
        }
        for (DataBean dataBean : data.getData()) {
            AliyunVideoListBean.VideoDataBean.VideoListBean bean = new AliyunVideoListBean.VideoDataBean.VideoListBean();
            bean.setId(dataBean.getId());
            // Unlike VideoListBeanV2, this mapping also passes introduction, comment count and
            // author to the player bean; the author goes into authorName.
            bean.setIntroduce(dataBean.getIntroduce());
            bean.setCommentNum(dataBean.getCommentnum());
            bean.setAuthorName(dataBean.getAuthor());
            bean.setColumns(dataBean.getColumns());
            // The video URL fills the player bean's videoId.
            bean.setVideoId(dataBean.getVideourl());
            bean.setTitle(dataBean.getTitle());
            bean.setCoverUrl(dataBean.getCoverpic());
            bean.setHs(dataBean.getHs());
            //此处url与coverUrl一致
            bean.setFirstFrameUrl(dataBean.getCoverpic());
            // Fixed status, not taken from the entry.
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

    public String getMsg() {
        return Msg;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    /**
     * One video row with author, label and counters. getListPlayerData does not copy addtime,
     * industry, industryInt, label, viewnum or zannum. addtime is kept as a plain string and is
     * not parsed here.
     */
    public static class DataBean implements Serializable {

        private String addtime;
        private String author;
        private int columns;
        private int commentnum;
        private String coverpic;
        private int hs;
        private int id;
        private String industry;
        private int industryInt;
        private String introduce;
        private String label;
        private String title;
        private String videourl;
        private int viewnum;
        private int zannum;

        public String getAddtime() {
            return addtime;
        }

        public String getAuthor() {
            return author;
        }

        public int getColumns() {
            return columns;
        }

        public int getCommentnum() {
            return commentnum;
        }

        public String getCoverpic() {
            return coverpic;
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

        public String getIntroduce() {
            return introduce;
        }

        public String getLabel() {
            return label;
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

        public int getZannum() {
            return zannum;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setAuthor(String author) {
            this.author = author;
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

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public void setLabel(String label) {
            this.label = label;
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

        public void setZannum(int zannum) {
            this.zannum = zannum;
        }
    }
}
