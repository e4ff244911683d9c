/*
 * Data holder for a single cached search string, mapped to the table "searchcache", with an int
 * _id and the content text.
 */
package com.beldevo.client.entity;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "searchcache")
public class SearchCache {
    private int _id;
    private String content;

    public String getContent() {
        return content;
    }

    public int get_id() {
        return _id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public SearchCache() {
    }

    /**
     * Sets only content; _id stays 0 until set_id is called.
     */
    public SearchCache(String content) {
        this.content = content;
    }
}
