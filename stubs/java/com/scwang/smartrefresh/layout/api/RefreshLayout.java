/*
 * Replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which Maven Central does not serve:
 * the members of the refresh layout that the app calls. SmartRefreshLayout implements it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setRefreshFooter(RefreshFooter footer);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** Starts a refresh as if the content had been pulled down; false when disabled or busy. */
    boolean autoRefresh();

    /** Starts a refresh after {@code delayed} ms; false when disabled or busy. */
    boolean autoRefresh(int delayed);

    boolean isRefreshing();
}
