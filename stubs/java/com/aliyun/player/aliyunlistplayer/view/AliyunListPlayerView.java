/*
 * Stand-in for AliyunListPlayerView from Aliyun's list player demo module
 * (com.aliyun.player.aliyunlistplayer), which Maven Central does not serve. It plays nothing: a vertical
 * pager of the videos (AliyunRecyclerViewAdapter) whose buttons reach the VideoListPlayerListener.
 * Scrolling to the last page asks OnRefreshDataListener.onLoadMore once until more data is added. The
 * URLs given with addUrl and the correlation table are kept for the caller; background and full-screen
 * changes have nothing to pause or resize.
 */
package com.aliyun.player.aliyunlistplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.aliyunlistplayer.adapter.AliyunRecyclerViewAdapter;
import com.aliyun.player.aliyunplayerbase.bean.AliyunVideoListBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only setData and addMoreData clear the loadingMore flag, so if the caller answers onLoadMore
 * without calling either, the last page does not ask again. setCorrelationTable keeps the caller's
 * table itself, not a copy. destroy empties only the URL map.
 */
public class AliyunListPlayerView extends FrameLayout {

    public interface OnRefreshDataListener {
        void onRefresh();

        void onLoadMore();
    }

    private final PagerLayoutManager layoutManager;
    private final AliyunRecyclerViewAdapter adapter;
    private final Map<String, String> urls = new LinkedHashMap<>();
    private SparseArray<String> correlationTable = new SparseArray<>();
    private OnRefreshDataListener refreshDataListener;
    private boolean loadingMore;

    public AliyunListPlayerView(Context context) {
        this(context, null);
    }

    public AliyunListPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recyclerView = new RecyclerView(context);
        layoutManager = new PagerLayoutManager(context);
        adapter = new AliyunRecyclerViewAdapter(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                int count = adapter.getItemCount();
                if (count > 0 && !loadingMore && refreshDataListener != null
                        && layoutManager.findLastVisibleItemPosition() == count - 1) {
                    loadingMore = true;
                    refreshDataListener.onLoadMore();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        this.refreshDataListener = listener;
    }

    public void setListener(AliyunRecyclerViewAdapter.VideoListPlayerListener listener) {
        adapter.setListener(listener);
    }

    public void setData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> data) {
        loadingMore = false;
        adapter.setData(data);
    }

    public void addMoreData(List<AliyunVideoListBean.VideoDataBean.VideoListBean> data) {
        loadingMore = false;
        adapter.addMoreData(data);
    }

    public void addUrl(String url, String uid) {
        urls.put(uid, url);
    }

    public void setCorrelationTable(SparseArray<String> correlationTable) {
        this.correlationTable = correlationTable;
    }

    public SparseArray<String> getCorrelationTable() {
        return correlationTable;
    }

    public PagerLayoutManager getPagerLayoutManager() {
        return layoutManager;
    }

    public void setOnBackground(boolean isOnBackground) {
    }

    public void enterFullMode() {
    }

    public void exitFullMode() {
    }

    public void destroy() {
        urls.clear();
    }
}
