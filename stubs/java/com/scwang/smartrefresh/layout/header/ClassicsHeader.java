/*
 * Replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which Maven Central does not serve:
 * the classic header, a line of text (with a spinner while refreshing) that follows the layout's state.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsHeader extends InternalClassics implements RefreshHeader {

    private static final String REFRESH_HEADER_PULLING = "下拉可以刷新";
    private static final String REFRESH_HEADER_REFRESHING = "正在刷新...";
    private static final String REFRESH_HEADER_RELEASE = "释放立即刷新";
    private static final String REFRESH_HEADER_FINISH = "刷新完成";

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 60, REFRESH_HEADER_PULLING);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // This stub shows only the text and spinner. The library's classic header also shows an
        // arrow and the time of the last update.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                show(REFRESH_HEADER_PULLING, false);
                break;
            case ReleaseToRefresh:
                show(REFRESH_HEADER_RELEASE);
                break;
            case Refreshing:
                show(REFRESH_HEADER_REFRESHING, true);
                break;
            case RefreshFinish:
                show(REFRESH_HEADER_FINISH, false);
                break;
            default:
                break;
        }
    }
}
