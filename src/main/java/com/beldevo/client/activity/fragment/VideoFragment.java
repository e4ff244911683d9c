/*
 * Shows a paged list of videos for one of five channels, five items per page, fetched from a web
 * API when the app's netState is not -1 and from the local database when it is. Both loaders run
 * off the main thread and post to handler, where message 0 appends a batch to videos and message 1
 * shows an error and leaves the screen. Pull-to-refresh and tab switches reset pageNo,
 * resetPending and lastPage before reloading; reaching the last item loads the next page. Server
 * results are also written to the database, which is what later offline loads read back.
 */
package com.beldevo.client.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import app.adapter.VideoNewsAdapter;
import app.json.EntityJsonParser;
import com.beldevo.client.entity.VedioNews;
import app.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表界面
 */
public class VideoFragment extends BaseFragment {

    @ViewInject(R.id.index_list)
    private PullToRefreshListView indexList;
    @ViewInject(R.id.video_all)
    private View videoAllView;
    @ViewInject(R.id.process_layout)
    private View processLayout;

    /**
     * Built over the same videos list object, so adding to or clearing videos followed by
     * notifyDataSetChanged is all it takes to refresh the rows.
     */
    private VideoNewsAdapter adapter;

    /**
     * Changed only inside handleMessage, so the adapter never sees it change from a background
     * thread.
     */
    private List<VedioNews> videos = new ArrayList<>();

    /**
     * Set once a batch comes back with fewer than 5 items; further loads then only toast until a
     * refresh, tab switch or source change clears it.
     */
    private boolean lastPage = false;
    /**
     * When true, the next batch replaces the list instead of being appended.
     */
    private boolean resetPending = true;
    /**
     * Tracks the full-screen progress layout, which is shown until the first batch arrives.
     */
    private boolean processShowing = true;
    /**
     * One-based page; the database offset is (pageNo - 1) * 5, so page 3 skips 10 rows.
     */
    private int pageNo = 1;

    /**
     * Sent as the "type" query parameter and matched against the "channel" column; the tabs map
     * all to 0, news to 1, sole to 2, train to 3 and originality to 4.
     */
    private int channel = 0;

    /**
     * Latest server request, cancelled before any reset so a stale page cannot land in the fresh
     * list.
     */
    private HttpHandler<?> httpHandler;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msq) {
            switch (msq.what) {
                case 0: {
                    // 获取到数据
                    if (resetPending) {
                        videos.clear();
                        resetPending = false;
                    }
                    videos.addAll((List<VedioNews>) msq.obj);
                    adapter.notifyDataSetChanged();
                    // Only the first page ends the pull-to-refresh spinner and scrolls to the top;
                    // later pages append below where the user is.
                    if (pageNo == 1) {
                        indexList.onRefreshComplete();
                        indexList.getRefreshableView().smoothScrollToPosition(0);
                    }
                    if (processShowing) {
                        processShowing = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                // Any load error toasts the message and then runs back, which cancels the request
                // and leaves the screen.
                case 1: {
                    showToast(msq.obj.toString());
                    back(null);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.link_video, null);
        ViewUtils.inject(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videoAllView.setSelected(true);
        initList();
        // A netState of -1 selects the database path; any other value queries the server.
        if (((MainActivity) getActivity()).application.netState != -1)
            loadFromNet();
        else
            loadFromDb();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops queued batches or errors so none reach the views or call back after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Registering a click handler makes the placeholder clickable, so taps on it end here.
     */
    @OnClick(R.id.placeholder)
    public void placeholderClick(View v) {
        // 啥都不干
    }

    private void initList() {
        adapter = new VideoNewsAdapter(getActivity(), videos, R.layout.link_video_item, R.drawable.default_320_250);
        indexList.setAdapter(adapter);
        indexList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshBase) {
                // Cancelling first keeps the old request's page from being appended after the
                // reset below.
                if (httpHandler != null)
                    httpHandler.cancel();
                pageNo = 1;
                resetPending = true;
                lastPage = false;
                if (((MainActivity) getActivity()).application.netState != -1)
                    loadFromNet();
                else
                    loadFromDb();
            }
        });
        indexList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // pageNo is bumped first; if the source changed since the last load, the list
                // restarts at page 1 from the new source. For example, offline at page 3 with
                // network back: offlineMode is true, so pageNo drops to 1 and the list is replaced
                // by server page 1.
                pageNo++;
                if (((MainActivity) getActivity()).application.netState != -1) {
                    if (offlineMode) {
                        pageNo = 1;
                        resetPending = true;
                        lastPage = false;
                    }
                    loadFromNet();
                } else {
                    if (!offlineMode) {
                        pageNo = 1;
                        resetPending = true;
                        lastPage = false;
                    }
                    loadFromDb();
                }
            }
        });
        indexList.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Records whether the list now on screen came from the database (true) or the server (false).
     */
    private boolean offlineMode = false;

    private void loadFromDb() {
        // Set even when lastPage stops the query, so the next scroll still compares sources
        // correctly.
        offlineMode = true;
        // 没网络，从数据库加载
        if (lastPage) {
            showToast(R.string.last_page);
        } else {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Filters by the current channel, skips the earlier pages and takes 5 rows
                        // in descending id order.
                        List<VedioNews> nextVideos = AppConfig.db.findAll(Selector.from(VedioNews.class).where("channel", "=", channel).offset((pageNo - 1) * 5).limit(5).orderBy("id", true));
                        // An empty result is posted as an empty batch, so a pending reset still
                        // clears the list and the loading indicators still finish.
                        if (nextVideos == null || nextVideos.size() == 0) {
                            nextVideos = new ArrayList<>();
                        }
                        handler.obtainMessage(0, nextVideos).sendToTarget();
                        // Exactly 5 rows leaves the list open, so one more scroll may return an
                        // empty batch before lastPage is set.
                        if (nextVideos.size() < 5)
                            lastPage = true;
                    } catch (DbException e) {
                        handler.obtainMessage(1, "数据库查询异常").sendToTarget();
                    }
                }
            });
        }
    }

    private void loadFromNet() {
        // onLoadStart runs only after a first batch has already hidden processLayout.
        if (!processShowing)
            onLoadStart();
        offlineMode = false;
        if (lastPage) {
            showToast(R.string.last_page);
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageNo", "" + pageNo);
            params.addQueryStringParameter("pageSize", "5");
            params.addQueryStringParameter("type", "" + channel);
            // The reply is parsed by VideoListCallback, which posts to the same handler as the
            // database path.
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.vendor.example/api/vendor/videolist", params, new VideoListCallback());
        }
    }

    /**
     * 视频列表item点击事件
     */
    @OnItemClick(R.id.index_list)
    public void onVideoItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Filters out rapid repeated taps so one tap opens only one detail screen.
        if (!ClickUtils.isFastDoubleClick()) {
            YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
            // The 300 ms delay matches the pulse duration, so the animation finishes before the
            // detail screen opens.
            runDelayed(300, new Runnable() {
                @Override
                public void run() {
                    VedioNews vedio = (VedioNews) parent.getItemAtPosition(position);
                    if (vedio != null) {
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        // The detail screen gets the video's id and image URL as extras.
                        intent.putExtra("id", vedio.getId());
                        intent.putExtra("imgUrl", vedio.getImgUrl());
                        startActivity(intent);
                    }
                }

            });
        }
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.back)
    public void back(View v) {
        // Cancelling keeps a late reply from posting to handler after the screen is left.
        if (httpHandler != null)
            httpHandler.cancel();
        // The fragment may already be detached when an error arrives, so the activity is checked
        // first.
        if (getActivity() != null)
            ((MainActivity) getActivity()).goBack();
    }

    @OnClick({R.id.video_all, R.id.video_train, R.id.video_sole, R.id.video_news, R.id.video_originality})
    public void onTabClick(View tabView) {
        // Tapping the tab that is already selected returns early without reloading.
        switch (tabView.getId()) {
            case R.id.video_all: {
                if (channel == 0)
                    return;
                channel = 0;
                break;
            }
            case R.id.video_news: {
                if (channel == 1)
                    return;
                channel = 1;
                break;
            }
            case R.id.video_originality: {
                if (channel == 4)
                    return;
                channel = 4;
                break;
            }
            case R.id.video_sole: {
                if (channel == 2)
                    return;
                channel = 2;
                break;
            }
            case R.id.video_train: {
                if (channel == 3)
                    return;
                channel = 3;
                break;
            }
        }
        // videoAllView is reused to hold whichever tab is currently selected, so the old selection
        // can be cleared on the next switch.
        videoAllView.setSelected(false);
        tabView.setSelected(true);
        videoAllView = tabView;
        if (httpHandler != null)
            httpHandler.cancel();
        pageNo = 1;
        lastPage = false;
        resetPending = true;
        if (((MainActivity) getActivity()).application.netState != -1)
            loadFromNet();
        else
            loadFromDb();
    }

    /**
     * Receives the server reply on the HTTP library's callback and moves parsing and saving onto a
     * background runnable.
     */
    class VideoListCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> info) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject root = new JSONObject(info.result);
                        String errorMsg = EntityJsonParser.parseError(root);
                        // An empty error string from parseError means the reply holds a video
                        // list.
                        if ("".equals(errorMsg)) {
                            // 没错误消息
                            List<VedioNews> dVideos = EntityJsonParser.parseVideoList(root);
                            // The batch is posted before it is saved, so the list updates even if
                            // the database write fails.
                            handler.obtainMessage(0, dVideos).sendToTarget();
                            if (dVideos.size() < 5)
                                lastPage = true;
                            // Caches the page so the offline path can show it later.
                            AppConfig.db.saveOrUpdateAll(dVideos);
                        } else {
                            // 有错误消息
                            handler.obtainMessage(1, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // getResources needs the fragment to be attached, so an empty message is
                        // sent when it is not.
                        handler.obtainMessage(1, (isAdded() ? getResources().getString(R.string.parse_json_error) : "")).sendToTarget();
                    } catch (DbException e) {
                        // A failed database save is only logged; the list has already been shown.
                        Log.i("info", e.toString());
                    }
                }
            });
        }


        @Override
        public void onFailure(HttpException e, String error) {
            // Network failures take the same error path as server error messages.
            handler.obtainMessage(1, error).sendToTarget();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }
    }
}
