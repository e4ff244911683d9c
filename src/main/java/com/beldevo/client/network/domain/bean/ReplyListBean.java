/*
 * Holds a reply thread decoded from a server reply. Data lists the top-level replies, and each of
 * those carries replyList with its child replies. ChildReplyListBean has no list of its own, so
 * Gson ignores any deeper nesting in the JSON. Both levels share the up and replyNum counters as
 * Strings, plus a String userid and an int id.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class ReplyListBean implements Serializable {
    /**
     * Null when the reply has no Data key; an empty array gives an empty list.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public static class DataBean implements Serializable {
        private String face;
        private String name;
        /**
         * up and replyNum are Strings holding whatever numeric text the server sent; counting or
         * incrementing them needs parsing first.
         */
        private String up;
        private String replyNum;
        private String time;
        private String content;
        /**
         * userid is a String while id is an int, so the two identifiers use different Java types
         * and can only be compared after conversion.
         */
        private String userid;
        private int id;
        /**
         * These are the child replies of this entry and are null when absent; replyNum is a
         * separate value and is not derived from the size of this list.
         */
        private List<DataBean.ChildReplyListBean> replyList;

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUp() {
            return up;
        }

        public void setUp(String up) {
            this.up = up;
        }

        public String getReplyNum() {
            return replyNum;
        }

        public void setReplyNum(String replyNum) {
            this.replyNum = replyNum;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public List<DataBean.ChildReplyListBean> getReplyList() {
            return replyList;
        }

        public void setReplyList(List<DataBean.ChildReplyListBean> replyList) {
            this.replyList = replyList;
        }

        /**
         * Has the same fields as DataBean except face and replyList, so a child reply has no face
         * field and cannot hold children of its own.
         */
        public static class ChildReplyListBean implements Serializable {
            private String name;
            private String content;
            private String time;
            private String up;
            private String replyNum;
            private String userid;
            /**
             * A missing id decodes as 0 at this level too.
             */
            private int id;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getUp() {
                return up;
            }

            public void setUp(String up) {
                this.up = up;
            }

            public String getReplyNum() {
                return replyNum;
            }

            public void setReplyNum(String replyNum) {
                this.replyNum = replyNum;
            }

            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
