/*
 * Stand-in for the Aliyun player SDK (com.aliyun.player), which Maven Central does not serve: what the
 * player knows of a prepared video; its duration in milliseconds.
 */
package com.aliyun.player.nativeclass;

public class MediaInfo {

    private final int duration;

    public MediaInfo(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
