/*
 * Holds a reply with a single object under EntityObject rather than a Data list. Its five fields
 * are all Strings read by Gson from keys of the same names, and any of them stays null when its
 * key is absent.
 */
package com.beldevo.client.network.domain.bean.v2;

import java.io.Serializable;

/**
 * Server reply parsed with Gson; the field names are the JSON keys ("Code", "Msg" and
 * "Data"/"EntityObject" for the envelope).
 */
public class CaseDetailBean implements Serializable {
    /**
     * The field and its type are both named EntityObject. Java keeps field names and type names
     * apart, so the getter's return type still resolves to the nested class below.
     */
    private EntityObject EntityObject;

    public EntityObject getEntityObject() {
        return EntityObject;
    }

    public void setEntityObject(EntityObject EntityObject) {
        this.EntityObject = EntityObject;
    }

    public static class EntityObject implements Serializable {
        private String yetai;
        private String addtime;
        private String title;
        private String content;
        /**
         * downfiles is one String, not a list, so the parse fails if the reply sends a JSON array
         * under this key.
         */
        private String downfiles;

        public String getYetai() {
            return yetai;
        }

        public void setYetai(String yetai) {
            this.yetai = yetai;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDownfiles() {
            return downfiles;
        }

        public void setDownfiles(String downfiles) {
            this.downfiles = downfiles;
        }
    }
}
