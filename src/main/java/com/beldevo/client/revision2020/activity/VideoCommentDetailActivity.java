/*
 * Shows the replies to one piece of content, identified by the id, type and total intent extras,
 * in a pull-to-refresh list that loads 15 items per page, and lets a logged-in user comment,
 * reply, delete and like. List, add and delete calls are queued on the shared RequestDispatcher as
 * RequestConfig objects tagged with a timestamp id kept in pendingRequestIds. onResult matches
 * each result by its request class and id, then updates the adapter on the UI thread. Likes are
 * sent directly over HttpUtils. When no user is stored, the action is parked and a login screen
 * opens with code 601, 602 or 603; the USER_LOGGED_IN event carrying that code replays the action.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.ReplyListApi;
import app.ui.adapter.ReplyListAdapter;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.util.IpUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.CommonPostBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.view.ListenerKeyBackEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCommentDetailActivity extends BaseBDMDActivity implements ReplyListAdapter.OnReplyActionListener {

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;
    @ViewInject(R.id.reply_layout)
    private View replyLayout;
    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;
    @ViewInject(R.id.ctitle)
    private TextView titleView;

    private ReplyListAdapter adapter;
    private DbUtils dbUtils;
    private User currentUser = null;
    /**
     * Ids of the requests queued by this screen; onResult skips results whose id is absent and
     * removes each id it handles.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();
    /**
     * Next page to fetch, starting at 1; loadReplyList sends the current value and then advances
     * it, and a pull-to-refresh sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Starts true and is cleared by the first list result; it decides whether updateItems receives
     * true or false.
     */
    private boolean hasMore = true;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Comment that the next send answers; null makes reply send a top-level comment with replyId
     * 0.
     */
    private ReplyListBean.DataBean replyTarget;
    /**
     * Held while the login screen opened with code 602 is shown, so that onMessage can open the
     * reply board for it afterwards.
     */
    private ReplyListBean.DataBean pendingReplyTarget;
    /**
     * Comment id to like once a login opened with code 603 completes.
     */
    private int pendingLikePosition;

    /**
     * These three come from intent extras, and -1 in any of them makes initViews close the screen.
     */
    private int contentType;
    private int contentId;
    private int totalCount;

    /**
     * Created during construction on the main thread, so it runs there; codes 1 and 7 show msg.obj
     * as a toast, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast(msg.obj.toString());
                    break;
                case 7:
                    showToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private void hideReplyBoard() {
        // The layout is hidden first and the slide-down animation then runs over it, followed by
        // closing the soft keyboard.
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    /**
     * Requires dbUtils and view injection, both done in onCreate before this call.
     */
    private void initViews() {
        if (getIntent() != null) {
            contentId = getIntent().getIntExtra("id", -1);
            contentType = getIntent().getIntExtra("type", -1);
            totalCount = getIntent().getIntExtra("total", -1);
        }
        // -1 is the getIntExtra default, so a missing extra ends the activity before any list
        // setup happens.
        if (contentId == -1 || contentType == -1 || totalCount == -1) {
            finish();
            return;
        }
        // currentUser stays null when the query fails or finds no row, and the adapter then
        // receives an empty user id.
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        titleView.setText("全部评论");
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1 and turns load-more back on, because onResult turns
                // it off after a short page.
                pageNo = 1;
                getRefreshLayout(VideoCommentDetailActivity.this).setEnableLoadMore(true);
                loadNextPage(VideoCommentDetailActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //上滑时加载下一页
                loadNextPage(VideoCommentDetailActivity.this);
            }
        });
        detailRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter starts empty and is filled through updateItems when list results arrive.
        adapter = new ReplyListAdapter(this, new ArrayList<>(), currentUser != null ? currentUser.getUserid() : "");
        adapter.setListener(this);
        detailRecycler.setAdapter(adapter);
        initAnimations();
        // Back pressed inside the edit text closes the reply board if it is showing and consumes
        // the key; otherwise it returns false and the key continues normally.
        replyContent.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (getReplyLayout(VideoCommentDetailActivity.this).getVisibility() == View.VISIBLE) {
                    hideReplyLayout(VideoCommentDetailActivity.this);
                    return true;
                }
                return false;
            }
        });
        // A tap on the reply layout itself closes the board while it is visible.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getReplyLayout(VideoCommentDetailActivity.this).getVisibility() == View.VISIBLE) {
                    hideReplyLayout(VideoCommentDetailActivity.this);
                }
            }
        });
        // Starts a refresh after 600 ms, which calls the refresh listener above and loads page 1.
        refreshLayout.autoRefresh(600);
    }

    private void initAnimations() {
        // Starts one full view height below its resting place and slides up over 300 ms;
        // hideAnimation runs the same path downward.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        hideAnimation.setDuration(300);
    }

    /**
     * Called after a login event, so that later actions and the adapter use the newly stored user.
     */
    private void reloadUser() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            adapter.setUserId(currentUser.getUserid());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a CommentAddApi request; its outcome reaches onResult, which finds it by the id
     * stored here.
     */
    private void sendRequest(Map<String, String> params) {
        RequestConfig rc = new RequestConfig();//创建一个请求配置对象
        rc.setTargetType(CommentAddApi.class);//设置请求处理类为CommentAddApi.class
        rc.setParams(params);//添加请求参数
        // The current time in milliseconds is the request id that onResult later looks up.
        long requestId = System.currentTimeMillis();
        rc.setRequestId(requestId);
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(rc);//将请求配置传给调度器处理
    }

    private void loadReplyList() {
        RequestConfig rc = new RequestConfig();
        rc.setTargetType(ReplyListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(contentId));
        params.put("type", String.valueOf(contentType));
        params.put("pageSize", "15");
        // Sends the current page and advances the counter, so the first refresh sends 1 and the
        // next load-more sends 2.
        params.put("pageNo", String.valueOf(pageNo++));
        rc.setParams(params);//添加请求参数
        long requestId = System.currentTimeMillis();
        rc.setRequestId(requestId);
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(rc);
    }

    private void showReplyBoard() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        // The edit text takes focus before the keyboard is toggled, so typing goes into it.
        toggleKeyboard(replyContent);
    }

    @Override
    public void onResult(Class type, long requestId, Object result) {
        // All handling is posted with runOnUiThread, so views, the adapter and pendingRequestIds
        // are only touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // A null result only stops both spinners; the request id stays in
                // pendingRequestIds.
                if (result == null) {
                    getRefreshLayout(VideoCommentDetailActivity.this).finishRefresh();
                    getRefreshLayout(VideoCommentDetailActivity.this).finishLoadMore();
                    return;
                }
                if (type == ReplyListApi.class && getPendingRequestIds(VideoCommentDetailActivity.this).contains(requestId)) {
                    // requestId is a long, which cannot narrow to remove(int), so it is boxed and
                    // remove(Object) deletes the matching id rather than an index.
                    getPendingRequestIds(VideoCommentDetailActivity.this).remove(requestId);
                    ReplyListBean bean = (ReplyListBean) result;
                    // A page shorter than the page size of 15 is treated as the last one: 15 rows
                    // keep load-more on, and 9 rows turn it off.
                    if (bean.getData().size() < 15) {
                        getRefreshLayout(VideoCommentDetailActivity.this).setEnableLoadMore(false);
                    }
                    // updateItems gets true for the first result and for any result arriving
                    // during a refresh, and false for load-more pages; hasMore is cleared on the
                    // true branch.
                    if (isHasMore(VideoCommentDetailActivity.this) || getRefreshLayout(VideoCommentDetailActivity.this).isRefreshing()) {
                        setHasMore(VideoCommentDetailActivity.this, false);
                        getAdapter(VideoCommentDetailActivity.this).updateItems(ReplyListAdapter.toItems(bean), true);
                    } else {
                        getAdapter(VideoCommentDetailActivity.this).updateItems(ReplyListAdapter.toItems(bean), false);
                    }
                } else if (type == CommentAddApi.class && getPendingRequestIds(VideoCommentDetailActivity.this).contains(requestId)) {
                    getPendingRequestIds(VideoCommentDetailActivity.this).remove(requestId);
                    CommonPostBean cpb = (CommonPostBean) result;
                    // A comment post counts as successful on code 0, while a delete below counts
                    // as successful on code 1.
                    if (cpb.getCode() == 0) {
                        // On success the list reloads from page 1 after 500 ms, and the toast and
                        // scroll to the top follow 1000 ms after that.
                        getRefreshLayout(VideoCommentDetailActivity.this).autoRefresh(500);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast("回复成功");
                                getDetailRecycler(VideoCommentDetailActivity.this).smoothScrollToPosition(0);
                            }
                        }, 1000);
                    } else {
                        showToast("回复失败");
                    }
                } else if (type == CommentDelApi.class && getPendingRequestIds(VideoCommentDetailActivity.this).contains(requestId)) {
                    getPendingRequestIds(VideoCommentDetailActivity.this).remove(requestId);
                    CommonPostBean cpb = (CommonPostBean) result;
                    if (cpb.getCode() == 1) {
                        getRefreshLayout(VideoCommentDetailActivity.this).autoRefresh(500);
                        showToast("删除成功");
                    } else {
                        showToast("删除失败");
                    }
                }
                // Both spinners are stopped for every non-null result, including those with
                // unknown ids.
                getRefreshLayout(VideoCommentDetailActivity.this).finishRefresh();
                getRefreshLayout(VideoCommentDetailActivity.this).finishLoadMore();
            }
        });
    }

    /**
     * Queues a CommentDelApi request with the top-level comment's id and its author's user id;
     * onResult reports the outcome and reloads the list on success.
     */
    @Override
    public void onReplyClick(ReplyListBean.DataBean data) {
        RequestConfig rc = new RequestConfig();
        rc.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", data.getId() + "");
        params.put("userid", data.getUserid());
        rc.setParams(params);//添加请求参数
        long requestId = System.currentTimeMillis();
        rc.setRequestId(requestId);
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(rc);
    }

    @Override
    public void onChildDelete(ReplyListBean.DataBean.ChildReplyListBean data) {
        // Same delete request as onReplyClick, built from a child reply's id and user id.
        RequestConfig rc = new RequestConfig();
        rc.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", data.getId() + "");
        params.put("userid", data.getUserid());
        rc.setParams(params);//添加请求参数
        long requestId = System.currentTimeMillis();
        rc.setRequestId(requestId);
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(rc);
    }

    /**
     * These static accessors let the anonymous listeners reach private members through an activity
     * instance.
     */
    public static View getReplyLayout(VideoCommentDetailActivity activity) {
        return activity.replyLayout;
    }

    public static void hideReplyLayout(VideoCommentDetailActivity activity) {
        activity.hideReplyBoard();
    }

    @OnClick(R.id.back)
    public void back(View view) {
        // Also reached through the back key once the reply board is closed, so both exits share
        // the fade transition.
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onZan(int id) {
        // With a stored user, posts the user id, netname, comment id, device IP (empty when none
        // is found), device and type 0; the null callback means the response is never read.
        if (currentUser != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", currentUser.getUserid());
            params.addBodyParameter("netname", currentUser.getNetname());
            params.addBodyParameter("id", id + "");
            params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
            params.addBodyParameter("device", "Android");
            params.addBodyParameter("type", "0");
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retail.example/api/Retail/UpComment", params, null);
        } else {
            // Without a user, the id is kept and the login screen opens with code 603, which
            // onMessage uses to repeat the like.
            pendingLikePosition = id;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "603"));
        }
    }

    @Override
    public void onReplyCountClick(ReplyListBean.DataBean data) {
        // Clears the previous text, labels the hint with the target's name, opens the board and
        // remembers the target for reply.
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("回复: " + data.getName());
            showReplyBoard();
            replyTarget = data;
        } else {
            // Without a user, the target is parked and login opens with code 602.
            pendingReplyTarget = data;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "602"));
        }
    }

    public static SmartRefreshLayout getRefreshLayout(VideoCommentDetailActivity activity) {
        return activity.refreshLayout;
    }

    public static List getPendingRequestIds(VideoCommentDetailActivity activity) {
        return activity.pendingRequestIds;
    }

    public static boolean isHasMore(VideoCommentDetailActivity activity) {
        return activity.hasMore;
    }

    public static boolean setHasMore(VideoCommentDetailActivity activity, boolean hasMore) {
        return activity.hasMore = hasMore;
    }

    public static ReplyListAdapter getAdapter(VideoCommentDetailActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_comment_detail_activity);
        // Registration with the dispatcher and EventBus comes first, and dbUtils and injection
        // must exist before initViews reads the user and touches views.
        RequestDispatcher.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        dbUtils = DbUtils.create(daoConfig);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations are undone so that dispatcher results and login events stop reaching
        // the destroyed activity.
        RequestDispatcher.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open reply board takes the first back press; only a second press leaves through
            // back().
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyBoard();
                return true;
            }
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair idNamePair) {
        // Only the login event is handled: it reloads the user, then replays the action for the
        // login's from code. Code 601 opens the general comment board, 602 opens the reply board
        // for pendingReplyTarget, and 603 repeats the like; any other code only reloads the user.
        if (idNamePair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            reloadUser();
            if ("601".equals(idNamePair.getName())) {
                showReply(null);
            } else if ("602".equals(idNamePair.getName())) {
                onReplyCountClick(pendingReplyTarget);
            } else if ("603".equals(idNamePair.getName())) {
                onZan(pendingLikePosition);
            }
        }
    }

    public static int setPageNo(VideoCommentDetailActivity activity, int pageNo) {
        return activity.pageNo = pageNo;
    }

    public static void loadNextPage(VideoCommentDetailActivity activity) {
        activity.loadReplyList();
    }

    public static RecyclerView getDetailRecycler(VideoCommentDetailActivity activity) {
        return activity.detailRecycler;
    }

    @OnClick(R.id.reply)
    public void reply(View view) {
        String content = replyContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(contentId));
        params.put("type", String.valueOf(contentType));
        params.put("userid", currentUser.getUserid());
        params.put("nickname", currentUser.getNetname());
        params.put("content", content);
        params.put("ip", "192.168.1.2");
        if (replyTarget == null) {
            params.put("replyId", "0");
        } else {
            params.put("replyId", String.valueOf(replyTarget.getId()));
            params.put("ruserid", replyTarget.getUserid());
            params.put("rname", replyTarget.getName());
            params.put("rcontent", content);
            replyTarget = null;
        }
        sendRequest(params);
        // The board closes as soon as the request is queued; success or failure is shown later by
        // onResult.
        hideReplyBoard();
    }

    @OnClick(R.id.undo)
    public void showReply(View view) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyBoard();
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "601"));
        }

    }
}
