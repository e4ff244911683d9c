/*
 * Replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which Maven Central does not serve:
 * what a header or footer gives the layout: its view, and it follows the layout's state.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshInternal extends OnStateChangedListener {
    View getView();
}
