/*
 * Holds an int code, a text message and a list of DataBean records, each a flat row of four ints
 * and eight Strings. Both classes implement Serializable, so an instance can pass through Java
 * serialization as long as the list placed in Data is a serializable implementation. Getters
 * return fields as stored and setters assign them, with no checks, copies or parsing.
 */
package com.beldevo.client.network.domain.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field makes copies serialized before the change fail to read with an
 * InvalidClassException.
 */
public class MyHistoryBean implements Serializable{

    private int Code;
    private String Msg;
    private List<DataBean> Data;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public List<DataBean> getData() {
        return Data;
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

    public static class DataBean implements Serializable{

        /**
         * Id and columnid are separate ints that both read 0 until set, so a 0 can also mean the
         * value was never given.
         */
        private int Id;
        private int columnid;
        private String userid;
        private String columntitle;
        private String columnpic;
        private String columnspare;
        /**
         * addtime and columntime are kept as plain Strings, so any date format or ordering is up
         * to the code that reads them; nothing here parses or validates them.
         */
        private String addtime;
        private String columnYetai;
        private String columnKey;
        private int columntype;
        private String columntime;
        private int status;

        public int getId() {
            return Id;
        }

        public int getColumnid() {
            return columnid;
        }

        public String getUserid() {
            return userid;
        }

        public String getColumntitle() {
            return columntitle;
        }

        public String getColumnpic() {
            return columnpic;
        }

        public String getColumnspare() {
            return columnspare;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getColumnYetai() {
            return columnYetai;
        }

        public String getColumnKey() {
            return columnKey;
        }

        public int getColumntype() {
            return columntype;
        }

        public String getColumntime() {
            return columntime;
        }

        public int getStatus() {
            return status;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public void setColumnid(int columnid) {
            this.columnid = columnid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setColumntitle(String columntitle) {
            this.columntitle = columntitle;
        }

        public void setColumnpic(String columnpic) {
            this.columnpic = columnpic;
        }

        public void setColumnspare(String columnspare) {
            this.columnspare = columnspare;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setColumnYetai(String columnYetai) {
            this.columnYetai = columnYetai;
        }

        public void setColumnKey(String columnKey) {
            this.columnKey = columnKey;
        }

        public void setColumntype(int columntype) {
            this.columntype = columntype;
        }

        public void setColumntime(String columntime) {
            this.columntime = columntime;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
