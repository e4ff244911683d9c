/*
 * Stand-in for NetWatchdog from Aliyun's player demo modules (com.aliyun.player.aliyunplayerbase), which
 * Maven Central does not serve: the stand-in player streams nothing, so network changes are not watched
 * and no listener is ever called.
 */
package com.aliyun.player.aliyunplayerbase.util;

import android.content.Context;

public class NetWatchdog {

    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public NetWatchdog(Context context) {
    }

    public void setNetChangeListener(NetChangeListener listener) {
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
    }

    public void startWatch() {
    }

    public void stopWatch() {
    }
}
