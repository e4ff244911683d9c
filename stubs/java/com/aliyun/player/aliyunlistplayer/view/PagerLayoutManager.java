/*
 * Stand-in for PagerLayoutManager from Aliyun's list player demo module (com.aliyun.player.aliyunlistplayer),
 * which Maven Central does not serve: a vertical layout of full-height pages whose scrolling can be
 * switched off (as in full-screen mode).
 */
package com.aliyun.player.aliyunlistplayer.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class PagerLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public PagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
