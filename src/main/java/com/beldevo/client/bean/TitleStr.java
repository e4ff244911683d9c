package com.beldevo.client.bean;

import java.io.Serializable;

/**
 * One hot search word, parsed with Gson from the HotSearch reply.
 */
public class TitleStr implements Serializable {
    /**
     * Matches the JSON key title; a reply without that key leaves this null.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
