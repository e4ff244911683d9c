package com.beldevo.client.network.domain.bean.v2;

import com.aliyun.player.aliyunplayerbase.bean.AliyunVideoListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the video detail request with a column: the video asked for and the videos of its
 * column, in the same entry layout as VideoListBeanV3, for the list player.
 */
public class VideoDetailBeanV2 implements Serializable {

    private int Code;
    private String Msg;
    /**
     * The entries use VideoListBeanV3's entry type so that the list player's conversion can be
     * reused unchanged.
     */
    private List<VideoListBeanV3.DataBean> Data;

    /**
     * The entries as player beans, converted as VideoListBeanV3.getListPlayerData does. A null
     * reply or null Data gives an empty list.
     */
    public static List<AliyunVideoListBean.VideoDataBean.VideoListBean> getListPlayerData(VideoDetailBeanV2 data) {
        if (data == null || data.getData() == null) {
            return new ArrayList<>();
        }
        // A fresh VideoListBeanV3 that carries only Data. Its other fields stay at their defaults,
        // and its conversion sees them that way.
        VideoListBeanV3 list = new VideoListBeanV3();
        list.setData(data.getData());
        return VideoListBeanV3.getListPlayerData(list);
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public List<VideoListBeanV3.DataBean> getData() {
        return Data;
    }

    public void setData(List<VideoListBeanV3.DataBean> Data) {
        this.Data = Data;
    }
}
