/*
 * Stand-in for AliyunVideoListBean from Aliyun's player demo modules (com.aliyun.player.aliyunplayerbase),
 * which Maven Central does not serve: the list player's items.
 */
package com.aliyun.player.aliyunplayerbase.bean;

/**
 * Plain fields with getters and setters, each 0 or null until set; of them, the stub adapter shows
 * only the title and the introduction.
 */
public class AliyunVideoListBean {

    public static class VideoDataBean {

        public static class VideoListBean {
            private int id;
            private String introduce;
            private int commentNum;
            private String authorName;
            private int columns;
            private String videoId;
            private String title;
            private String coverUrl;
            private int hs;
            private String firstFrameUrl;
            private String censorStatus;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getIntroduce() {
                return introduce;
            }

            public void setIntroduce(String introduce) {
                this.introduce = introduce;
            }

            public int getCommentNum() {
                return commentNum;
            }

            public void setCommentNum(int commentNum) {
                this.commentNum = commentNum;
            }

            public String getAuthorName() {
                return authorName;
            }

            public void setAuthorName(String authorName) {
                this.authorName = authorName;
            }

            public int getColumns() {
                return columns;
            }

            public void setColumns(int columns) {
                this.columns = columns;
            }

            public String getVideoId() {
                return videoId;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
            }

            public int getHs() {
                return hs;
            }

            public void setHs(int hs) {
                this.hs = hs;
            }

            public String getFirstFrameUrl() {
                return firstFrameUrl;
            }

            public void setFirstFrameUrl(String firstFrameUrl) {
                this.firstFrameUrl = firstFrameUrl;
            }

            public String getCensorStatus() {
                return censorStatus;
            }

            public void setCensorStatus(String censorStatus) {
                this.censorStatus = censorStatus;
            }
        }
    }
}
