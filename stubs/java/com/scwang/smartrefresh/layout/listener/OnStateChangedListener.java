/*
 * Replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which Maven Central does not serve:
 * headers and footers hear the layout's state changes through it.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface OnStateChangedListener {
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
