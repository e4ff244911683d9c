/*
 * Shows a paged list of videos in a list player view, starting from one video whose id and
 * optional column come from the launching Intent. onCreate reads the stored user and the extras,
 * attaches network and refresh listeners, then asks the shared RequestDispatcher for the video
 * detail. Results come back through onResult, which accepts only ids recorded in pendingRequests.
 * It replaces or extends videoList and registers each video with the player under a fresh UUID
 * keyed by position. Pull-to-refresh reloads the detail, and load-more fetches the next page of
 * the slide list. Item callbacks open comments or share, or toggle a collection on the server and
 * in a local table, and screen orientation drives full-screen mode through the shared screenMode
 * field.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import app.json.EntityJsonParser;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.network.api.VideoDetailApi;
import app.network.api.VideoSlideListApi;
import app.util.StringUtils;

import com.aliyun.player.aliyunlistplayer.adapter.AliyunRecyclerViewAdapter;
import com.aliyun.player.aliyunlistplayer.view.AliyunListPlayerView;
import com.aliyun.player.aliyunplayerbase.bean.AliyunVideoListBean;
import com.aliyun.player.aliyunplayerbase.util.NetWatchdog;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.v2.VideoDetailBeanV2;
import com.beldevo.client.network.domain.bean.v2.VideoListBeanV3;
import com.beldevo.client.revision2020.entity.LocalCollect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListPlayerActivity extends BaseBDMDActivity implements AliyunRecyclerViewAdapter.VideoListPlayerListener {

    /**
     * Message codes for messageHandler; each of them, and code 7, ends up showing msg.obj as a
     * toast.
     */
    public static final int MSG_TYPE_SHOW_TOAST = 1;
    public static final int HANDLER_TYPE_COLLECT_MESSAGE = 4;
    public static final int HANDLER_TYPE_ERROR_MESSAGE = 5;
    /**
     * Created in loadUserAndExtras and reused by onClickHouse and CollectRequestCallback for the
     * local collection table; it stays null if creation throws.
     */
    private DbUtils dbUtils;
    private AliyunListPlayerView playerView;
    private NetWatchdog netWatchdog;
    /**
     * 1 while portrait and 2 while full screen, the same values as
     * Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, so onConfigurationChanged can
     * compare it with newConfig.orientation directly.
     */
    private int screenMode = 1;
    /**
     * Holds the same items the player shows, in the same order; item callbacks index it by
     * position, and it is null until the first detail result arrives.
     */
    private List<AliyunVideoListBean.VideoDataBean.VideoListBean> videoList;

    /**
     * Ids of requests this activity enqueued and has not yet handled; onResult accepts a result
     * only if its id is in this list, and removes the id on use.
     */
    private List<Long> pendingRequests = new ArrayList<>();
    private int videoId;
    private int columns;
    private User user;
    /**
     * Page of the slide list to request next; starts at 1 and is reset to 1 on refresh.
     */
    private int pageNo = 1;

    /**
     * Reads the first stored User (null when none is saved) and the id and columns extras, which
     * default to 0. Any exception is printed and swallowed, so fields not yet reached keep their
     * defaults; for example, a failing findFirst leaves videoId at 0.
     */
    private void loadUserAndExtras() {
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
            videoId = getIntent().getIntExtra("id", 0);
            columns = getIntent().getIntExtra("columns", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs playerView from findPlayerView first. Each listener given to the watchdog and the
     * refresh hook is a static wrapper that holds this activity weakly, while setListener receives
     * the activity itself.
     */
    private void setUpListeners() {
        netWatchdog = new NetWatchdog(this);
        netWatchdog.setNetChangeListener(new WeakNetChangeListener(this));
        netWatchdog.setNetConnectedListener(new WeakNetConnectedListener(this));
        playerView.setOnRefreshDataListener(new WeakRefreshListener(this));
        playerView.setListener(this);
    }

    private void findPlayerView() {
        playerView = (AliyunListPlayerView) findViewById(R.id.list_player_view);
    }

    /**
     * Order matters: the extras must be loaded before requestVideoDetail builds its params, and
     * the view must be found before listeners are attached. The activity is also added to the
     * dispatcher before the first enqueue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aliyun_list_player);
        RequestDispatcher.getInstance().addListener(this);
        loadUserAndExtras();
        findPlayerView();
        setUpListeners();
        requestVideoDetail();
    }

    /**
     * Forwards network-type changes to the activity through a WeakReference, so the watchdog does
     * not keep the activity reachable; once the activity is collected, each callback does nothing.
     */
    public static class WeakNetChangeListener implements NetWatchdog.NetChangeListener {
        private WeakReference<VideoListPlayerActivity> activityRef;

        public WeakNetChangeListener(VideoListPlayerActivity activity) {
            activityRef = new WeakReference<VideoListPlayerActivity>(activity);
        }

        /**
         * Switching from Wi-Fi to mobile data only shows a toast; playback is not touched here.
         */
        @Override
        public void onWifiTo4G() {
            VideoListPlayerActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.showOperatorPlayToast();
            }
        }

        @Override
        public void on4GToWifi() {
            VideoListPlayerActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.onNetSwitchToWifi();
            }
        }

        @Override
        public void onNetDisconnected() {
            VideoListPlayerActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.onNetDisconnectedNoop();
            }
        }
    }

    private void showOperatorPlayToast() {
        ToastUtils.show(VideoListPlayerActivity.this, getString(R.string.alivc_operator_play));
    }

    /**
     * Has no body, so the Wi-Fi and disconnect callbacks reach this activity but change nothing.
     */
    private void onNetSwitchToWifi() {
    }

    private void onNetDisconnectedNoop() {
    }

    /**
     * Uses the same weak pattern for connection state: losing the connection shows a toast, and
     * reconnecting reaches a method with no body.
     */
    public static class WeakNetConnectedListener implements NetWatchdog.NetConnectedListener {
        private final WeakReference<VideoListPlayerActivity> activityRef;

        public WeakNetConnectedListener(VideoListPlayerActivity activity) {
            this.activityRef = new WeakReference<VideoListPlayerActivity>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            VideoListPlayerActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.onReNetConnectedNoop(isReconnect);
            }
        }

        @Override
        public void onNetUnConnected() {
            VideoListPlayerActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.showNetUnconnectedToast();
            }
        }
    }

    private void showNetUnconnectedToast() {
        ToastUtils.show(VideoListPlayerActivity.this, getString(R.string.alivc_player_net_unconnect));
    }

    private void onReNetConnectedNoop(boolean isReconnect) {
    }

    /**
     * Weakly forwards the player view's pull-to-refresh and load-more gestures to
     * reloadFromFirstPage and loadNextPage.
     */
    public static class WeakRefreshListener implements AliyunListPlayerView.OnRefreshDataListener {
        private WeakReference<VideoListPlayerActivity> activityRef;

        public WeakRefreshListener(VideoListPlayerActivity activity) {
            this.activityRef = new WeakReference<VideoListPlayerActivity>(activity);
        }

        @Override
        public void onLoadMore() {
            VideoListPlayerActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.loadNextPage();
            }
        }

        @Override
        public void onRefresh() {
            VideoListPlayerActivity theActivity = activityRef.get();
            if (theActivity != null) {
                theActivity.reloadFromFirstPage();
            }
        }
    }

    /**
     * Increments before requesting, so the first load-more after the initial detail load asks for
     * page 2, and the next asks for page 3.
     */
    private void loadNextPage() {
        pageNo++;
        requestVideoList();
    }


    /**
     * Refresh goes back to the detail request rather than the slide list; its result replaces
     * videoList and the correlation table, and the next load-more asks for page 2 again.
     */
    private void reloadFromFirstPage() {
        pageNo = 1;
        requestVideoDetail();
    }

    /**
     * Uses the current time in milliseconds as the request id and records it in pendingRequests
     * before enqueuing, so onResult can match the answer. Example params: id=42, plus columns only
     * when it is nonzero and userid only when a user is stored.
     */
    private void requestVideoDetail() {
        RequestConfig getRequest = new RequestConfig();
        getRequest.setTargetType(VideoDetailApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(videoId));
        if (columns != 0) {
            params.put("columns", String.valueOf(columns));
        }
        if (user != null) {
            params.put("userid", user.getUserid());
        }
        getRequest.setParams(params);
        long time = System.currentTimeMillis();
        getRequest.setRequestId(time);
        pendingRequests.add(time);
        RequestDispatcher.getInstance().enqueue(getRequest);
    }

    /**
     * Asks for one page of 10 related items; vid carries the starting video id, and unlike the
     * detail request, no user id is sent.
     */
    private void requestVideoList() {
        RequestConfig getRequest = new RequestConfig();
        getRequest.setTargetType(VideoSlideListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize",10+"");
        params.put("vid", String.valueOf(videoId));
        if (columns != 0) {
            params.put("columns", String.valueOf(columns));
        }
        getRequest.setParams(params);
        long time = System.currentTimeMillis();
        getRequest.setRequestId(time);
        pendingRequests.add(time);

        RequestDispatcher.getInstance().enqueue(getRequest);
    }

    /**
     * 开启OR关闭全屏模式
     */
    private void applyFullScreenFlag(boolean fullscreen) {
        // Also keeps screenMode in step with the window: true sets FLAG_FULLSCREEN and mode 2,
        // while false clears FLAG_FULLSCREEN through the window attributes, drops
        // FLAG_LAYOUT_NO_LIMITS and sets mode 1.
        if (fullscreen) {
            screenMode = 2;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            screenMode = 1;
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Leaves the shared dispatcher so later results no longer reach this activity, then releases
     * the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        if (playerView != null) {
            playerView.destroy();
        }
    }

    /**
     * onPause and onStop both mark the player as in the background; only onStart clears that
     * state.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.setOnBackground(true);
        }
    }

    /**
     * Pairs with onStop: the player leaves background state and network watching restarts each
     * time the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (playerView != null) {
            playerView.setOnBackground(false);
        }
        if (netWatchdog != null) {
            netWatchdog.startWatch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.setOnBackground(true);
        }
        if (netWatchdog != null) {
            netWatchdog.stopWatch();
        }
    }

    //全屏和非全屏切换的是时候进行切换前后的处理。
    //横竖屏切换的时候会回调这个接口
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing to do when the window is already in the mode for the new orientation, for
        // example screenMode 2 with orientation 2 (landscape).
        if (screenMode == newConfig.orientation) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换成横屏之前的处理
            applyFullScreenFlag(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换成竖屏之前的处理
            applyFullScreenFlag(false);
        }
    }

    /**
     * Back in portrait leaves the screen; in full screen (screenMode 2) it calls onFullMode, which
     * requests portrait instead.
     */
    @Override
    public void onClickBack() {
        if (screenMode == 1) {
            this.finish();
        } else {
            onFullMode();
        }
    }


    /**
     * position indexes videoList, so the list must match the player's order. The comments screen
     * receives the video id, type 23 and the current comment count, with request code 121.
     */
    @Override
    public void onClickComment(int position) {
        Intent intent = new Intent(this.getBaseContext(), VideoCommentDetailActivity.class);
        intent.putExtra("id", videoList.get(position).getId());
        intent.putExtra("type", 23);
        intent.putExtra("total", videoList.get(position).getCommentNum());
        startActivityForResult(intent, 121);
    }

    /**
     * Toggles collection of one video, using the view's selected state as the current state. When
     * the view is selected, the local record is looked up for its collect id and deleted before
     * the server call, and the request carries houseID with action 1. When it is not selected
     * there is no lookup, the action is 0, and the new collect id comes back in the response.
     * Without a stored user, only a prompt toast is shown.
     */
    @Override
    public void onClickHouse(int position, View view) {
        if (user != null) {
            LocalCollect collect = null;
            try {
                if (view.isSelected()) {
                    collect = dbUtils.findFirst(Selector.from(LocalCollect.class).where(
                            "dataId", "=", videoList.get(position).getId()).and("userId", "=", user.getUserid()).and("dataType", "=", 2));
                    dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", videoList.get(position).getId()).and("userId", "=", user.getUserid()).and("dataType", "=", 2));
                }
                // The selected state flips right away, before the server replies.
                view.setSelected(!view.isSelected());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                if (collect != null)
                    params.addBodyParameter("houseID", "" + collect.getCollectId());
                params.addBodyParameter("contentID", "" + videoList.get(position).getId());
                params.addBodyParameter("title", videoList.get(position).getTitle());
                params.addBodyParameter("action", collect != null ? "1" : "0");
                params.addBodyParameter("userId", user.getUserid());
                params.addBodyParameter("type", "23");
                // The callback captures the video id so that a success can store the new local
                // record against it.
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.shopnews.example/api/app/house", params, new CollectRequestCallback(videoList.get(position).getId()));
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            showToast("请先登录");
        }
    }

    /**
     * An inner class, so it reaches the activity's dbUtils, user and messageHandler; all user
     * feedback goes through messageHandler.
     */
    public class CollectRequestCallback extends RequestCallBack<String> {
        private final int dataId;

        public CollectRequestCallback(int dataId) {
            this.dataId = dataId;
        }

        /**
         * Posts the failure text s as an error toast.
         */
        @Override
        public void onFailure(HttpException e, String s) {
            messageHandler.obtainMessage(
                    HANDLER_TYPE_ERROR_MESSAGE, s).sendToTarget();
        }

        /**
         * Parsing and the database write go through runInBackground; results come back to the UI
         * only as Handler messages.
         */
        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            android.util.Log.i("info2", responseInfo.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        String error_code = EntityJsonParser.getErrorMessage(obj);
                        // An empty error message means success. A numeric Msg is taken as the new
                        // collect id and saved locally with data type 2, matching the lookups in
                        // onClickHouse; any other Msg is reported as a removal. A DbException from
                        // the save produces no message.
                        if (("").equals(error_code)) {
                            String msg = obj.getString("Msg");
                            if (StringUtils.isNumeric(msg)) {
                                int collectId = Integer.parseInt(msg);
                                dbUtils.save(new LocalCollect(collectId, dataId, 2, user.getUserid()));
                                messageHandler.obtainMessage(
                                        HANDLER_TYPE_COLLECT_MESSAGE, "收藏成功").sendToTarget();
                            } else
                                messageHandler.obtainMessage(
                                        HANDLER_TYPE_COLLECT_MESSAGE, "取消收藏").sendToTarget();
                        } else
                            messageHandler.obtainMessage(
                                    HANDLER_TYPE_ERROR_MESSAGE, error_code).sendToTarget();
                    } catch (JSONException e1) {
                        messageHandler.obtainMessage(
                                HANDLER_TYPE_ERROR_MESSAGE, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e2) {

                    }
                }
            });
        }

    }

    /**
     * Builds the share link from the video id and passes the title and introduction as the share
     * text.
     */
    @Override
    public void onClickShare(int position) {
        Intent intent = new Intent(this.getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.shopnews.example/share/Video.aspx?id=" + videoList.get(position).getId());
        intent.putExtra("share_title", videoList.get(position).getTitle());
        intent.putExtra("share_des", videoList.get(position).getIntroduce());
        startActivity(intent);
    }

    /**
     * 全屏和非全屏切换
     */
    @Override
    public void onFullMode() {
        //当前是竖屏，需要切换成横屏的状态
        if (screenMode == 1) {
            // screenMode is not changed here; it is updated once onConfigurationChanged sees the
            // new orientation. Paging scroll is turned off while in full screen so swipes stay on
            // the current video.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
            playerView.getPagerLayoutManager().setScrollEnabled(false);
            playerView.enterFullMode();
        } else { //切换成竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            playerView.getPagerLayoutManager().setScrollEnabled(true);
            playerView.exitFullMode();
        }
    }

    /**
     * Receives the dispatcher's results, and handling moves to the UI thread. Null results and ids
     * not in pendingRequests are dropped.
     */
    @Override
    public void onResult(final Class target, final long id, final Object result) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    return;
                }
                if (target == VideoDetailApi.class) {
                    if (pendingRequests.contains(id)) {
                        // id is a long, so it boxes to Long and remove deletes by value, not by
                        // index.
                        pendingRequests.remove(id);
                        VideoDetailBeanV2 detailBeanV2Path = (VideoDetailBeanV2) result;
                        List<AliyunVideoListBean.VideoDataBean.VideoListBean> listPlayerPathData = VideoDetailBeanV2.getListPlayerData(detailBeanV2Path);
                        if (playerView == null || listPlayerPathData == null) {
                            return;
                        }
                        videoList=listPlayerPathData;
                        // A fresh table replaces any earlier one, so after a refresh the keys
                        // restart at 0. For 5 detail items the keys are 0 to 4, each mapped to the
                        // UUID registered with addUrl for that item.
                        SparseArray<String> correlationTable = new SparseArray<>();
                        playerView.setData(listPlayerPathData);
                        int size = correlationTable.size();
                        for (int i = 0; i < listPlayerPathData.size(); i++) {

                            String uuid = UUID.randomUUID().toString();
                            playerView.addUrl(listPlayerPathData.get(i).getVideoId(), uuid);
                            correlationTable.put(size + i, uuid);
                        }
                        playerView.setCorrelationTable(correlationTable);
                    }
                } else if (target == VideoSlideListApi.class) {
                    if (pendingRequests.contains(id)) {
                        pendingRequests.remove(id);
                        VideoListBeanV3 videoListBean = (VideoListBeanV3) result;
                        List<AliyunVideoListBean.VideoDataBean.VideoListBean> listPlayerData = VideoListBeanV3.getListPlayerData(videoListBean);
                        if (playerView == null || listPlayerData == null) {
                            return;
                        }
                        // Keeps videoList in step with the items appended to the player, so click
                        // positions still line up.
                        videoList.addAll(listPlayerData);
                        SparseArray<String> correlationTable = playerView.getCorrelationTable();
                        playerView.addMoreData(listPlayerData);
                        // New keys continue after the existing ones: with 10 entries and a page of
                        // 10, the new UUIDs go under keys 10 to 19.
                        int size = correlationTable.size();
                        for (int i = 0; i < listPlayerData.size(); i++) {

                            String uuid = UUID.randomUUID().toString();
                            playerView.addUrl(listPlayerData.get(i).getVideoId(), uuid);
                            correlationTable.put(size + i, uuid);
                        }
                        playerView.setCorrelationTable(correlationTable);

                    }
                }
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor during activity construction, so
     * handleMessage runs on the main thread and can show toasts; background work in
     * CollectRequestCallback reports only through this handler.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPE_SHOW_TOAST:
                case HANDLER_TYPE_COLLECT_MESSAGE:
                case HANDLER_TYPE_ERROR_MESSAGE:
                    // msg.obj must be non-null for every code handled here, since toString is
                    // called on it.
                    showToast(msg.obj.toString());
                    break;
                case 7:
                    showToast(msg.obj.toString());
                    break;
            }
        }
    };
}
