/*
 * Holds a single book record read from the reply's Data object rather than an array, with text
 * fields for picture, add time, description, chapter, tag, name and allfile plus an int word count
 * and id. Gson fills each field by exact name, so a field renamed here silently stops receiving
 * its value.
 */
package com.beldevo.client.vip.http.bean;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class VipEbookDetailBean implements Serializable {
    /**
     * Declared as one object, not a list: a reply whose Data is a JSON array makes Gson throw
     * instead of picking the first element.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public void setData(Data Data) {
        this.Data = Data;
    }

    public static class Data implements Serializable {
        private String pic;
        private String addtime;
        /**
         * Stays 0 both when the key is missing and when the reply sends 0, so the two cases cannot
         * be told apart here.
         */
        private int wordNum;
        private String describe;
        private String chapter;
        private String tag;
        private String name;
        private String allfile;
        private int id;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public int getWordNum() {
            return wordNum;
        }

        public void setWordNum(int wordNum) {
            this.wordNum = wordNum;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getChapter() {
            return chapter;
        }

        public void setChapter(String chapter) {
            this.chapter = chapter;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAllfile() {
            return allfile;
        }

        public void setAllfile(String allfile) {
            this.allfile = allfile;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
