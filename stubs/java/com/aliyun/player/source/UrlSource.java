/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve: a video
 * given by its URL.
 */
package com.aliyun.player.source;

public class UrlSource {

    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
