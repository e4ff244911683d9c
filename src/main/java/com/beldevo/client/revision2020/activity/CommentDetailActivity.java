/*
 * Shows the replies to one comment as a paged list and lets the signed-in user post a reply,
 * delete replies and like items. List, post and delete requests are wrapped in a RequestConfig and
 * queued on the shared RequestDispatcher, with their timestamp kept in requestIds. Results come
 * back through onResult, which only acts on timestamps it finds there. When no user is stored, an
 * action opens the login screen with a "from" code. The login event that EventBus later delivers
 * to onMessage carries that code back, so the same action can be resumed.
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

import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.ReplyListApi;
import app.ui.adapter.ReplyListAdapter;
import app.net.task.RequestConfig;
import app.download.RequestDispatcher;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentDetailActivity extends BaseBDMDActivity implements ReplyListAdapter.OnReplyActionListener{

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;
    @ViewInject(R.id.reply_layout)
    private View replyLayout;
    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;

    /**
     * Slide animations for the reply panel, built once in initAnimations and reused on every show
     * and hide.
     */
    private Animation showAnimation,hideAnimation;
    /**
     * Item that the next post answers; null means the post is a top-level reply to the comment
     * itself.
     */
    private ReplyListBean.DataBean replyTarget;
    /**
     * Item saved when a reply tap needs a login first, so onMessage can reopen the panel for it
     * afterwards.
     */
    private ReplyListBean.DataBean pendingReplyTarget;
    /**
     * Id saved when a like tap needs a login first, so onMessage can send the like afterwards.
     */
    private int pendingLikeId;

    // timestamps of the requests sent from here, used to match their results
    private List<Long> requestIds = new ArrayList<>();

    private int commentId;
    private int commentType;
    private int totalCount;
    private ReplyListAdapter adapter;

    private DbUtils dbUtils;
    private User currentUser = null;

    @ViewInject(R.id.ctitle)
    private TextView titleView;

    /**
     * Page number sent by the next list request; loadComments sends the current value and then
     * increments it.
     */
    private int pageNo = 1;
    /**
     * True until the first list result arrives, so that result is treated like a refresh even if
     * the layout is no longer refreshing.
     */
    private boolean firstLoad = true;

    /**
     * Shows msg.obj as a toast when what is 1 or 7 and ignores every other message code.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 1) {
                if (what == 7) {
                    showToast(msg.obj.toString());
                }
            } else {
                showToast(msg.obj.toString());
            }
        }
    };

    /**
     * Queues a reply post and records its timestamp so onResult accepts the answer as a
     * CommentAddApi result.
     */
    private void postRequest(Map<String,String> params){
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentAddApi.class);
        config.setParams(params);
        long timeStamp = System.currentTimeMillis();
        config.setRequestId(timeStamp);
        requestIds.add(timeStamp);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Asks for one page of 15 replies to the comment given by commentId and commentType.
     */
    private void loadComments(){
        RequestConfig config = new RequestConfig();
        config.setTargetType(ReplyListApi.class);
        Map<String,String> params = new HashMap<>();
        params.put("id",String.valueOf(commentId));
        params.put("type",String.valueOf(commentType));
        params.put("pageSize","15");
        // Post-increment: after a refresh resets pageNo to 1, this request sends 1 and leaves 2
        // for the next load-more.
        params.put("pageNo", String.valueOf(pageNo++));
        config.setParams(params);
        long timeStamp = System.currentTimeMillis();
        config.setRequestId(timeStamp);
        requestIds.add(timeStamp);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Reads the Intent extras, sets up the list and the reply panel, then starts the first load.
     */
    private void initViews() {
        if (getIntent() != null){
            commentId = getIntent().getIntExtra("id",-1);
            commentType = getIntent().getIntExtra("type",-1);
            totalCount = getIntent().getIntExtra("total",-1);
        }
        // A missing extra falls back to -1, so the screen closes if any of the three values was
        // not passed.
        if (commentId == -1 || commentType == -1 || totalCount == -1){
            finish();
            return;
        }
        try {
            // currentUser stays null when no User row exists; every login-gated action checks that
            // null.
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        titleView.setText("全部评论(" +totalCount+")");
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                loadComments();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                loadComments();
            }
        });
        detailRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // With no stored user, the adapter gets an empty user id; reloadUser sets the real one
        // after a login.
        adapter = new ReplyListAdapter(this,new ArrayList<>(),currentUser != null ? currentUser.getUserid() : "");
        adapter.setListener(this);
        detailRecycler.setAdapter(adapter);
        initAnimations();
        replyContent.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (replyLayout.getVisibility() == View.VISIBLE){
                    hideReplyBoard();
                    return true;
                }
                return false;
            }
        });
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.getVisibility() == View.VISIBLE){
                    hideReplyBoard();
                }
            }
        });
        // Starts the refresh animation after 600 ms; this runs onRefresh, which sends the first
        // page request.
        refreshLayout.autoRefresh(600);
    }

    private void initAnimations() {
        // Y moves from one full own height below its place (1) to its place (0), so the panel
        // slides up; hideAnimation runs the reverse path.
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF,1, TranslateAnimation.RELATIVE_TO_SELF,0);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF,0, TranslateAnimation.RELATIVE_TO_SELF,1);
        hideAnimation.setDuration(300);
    }

    /**
     * Reloads the stored user after a login and passes its id to the adapter; this assumes the
     * adapter was already built in initViews.
     */
    private void reloadUser(){
        try {
            currentUser = dbUtils.findFirst(User.class);
            adapter.setUserId(currentUser.getUserid());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener and the EventBus registration are set up before initViews, and so is
     * ViewUtils.inject. initViews reads the injected views and dbUtils and starts the first
     * request, so this order lets the response reach onResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_activity);
        RequestDispatcher.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        dbUtils = DbUtils.create(daoConfig);
        ViewUtils.inject(this);
        initViews();
    }

    /**
     * Undoes both registrations from onCreate, so the dispatcher and EventBus stop calling this
     * finished screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called by the dispatcher, possibly off the main thread, so all view work is posted with
     * runOnUiThread.
     */
    @Override
    public void onResult(final Class targetType, final long timeStamp, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // A null result ends both the refresh and the load-more indicators without
                // touching the list.
                if (result == null){
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return ;
                }
                if (targetType == ReplyListApi.class){
                    // Ignores results for requests this screen did not send. Because timeStamp is
                    // a long, remove boxes it and calls remove(Object), so it drops the matching
                    // value rather than an index.
                    if (requestIds.contains(timeStamp)){
                        requestIds.remove(timeStamp);
                        ReplyListBean bean = (ReplyListBean) result;
                        // A page shorter than the page size of 15 means there are no more pages,
                        // so load-more is turned off until the next refresh turns it on again.
                        if (bean.getData().size() < 15){
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // The flag is true for the first load or a pull-to-refresh and false for
                        // load-more pages.
                        if (firstLoad || refreshLayout.isRefreshing()){
                            firstLoad = false;
                            adapter.updateItems(ReplyListAdapter.toItems(bean),true);
                        }else {
                            adapter.updateItems(ReplyListAdapter.toItems(bean),false);
                        }
                    }
                }else if (targetType == CommentAddApi.class){
                    if (requestIds.contains(timeStamp)){
                        requestIds.remove(timeStamp);
                        CommonPostBean commonPostBean = (CommonPostBean) result;
                        // A reply post counts as done only when the code is 0. The list is then
                        // refreshed, and after one second a toast shows and the list scrolls to
                        // the top.
                        if (commonPostBean.getCode() == 0){
                            refreshLayout.autoRefresh(500);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("回复成功");
                                    detailRecycler.smoothScrollToPosition(0);
                                }
                            },1000);
                        }else {
                            showToast("回复失败");
                        }
                    }
                }else if (targetType == CommentDelApi.class){
                    if (requestIds.contains(timeStamp)){
                        requestIds.remove(timeStamp);
                        CommonPostBean commonPostBean = (CommonPostBean) result;
                        // A delete counts as done only when the code is 1; the list is then
                        // refreshed.
                        if (commonPostBean.getCode() == 1){
                            refreshLayout.autoRefresh(500);
                            showToast("删除成功");
                        }else {
                            showToast("删除失败");
                        }
                    }
                }
                // Ends the indicators for every result, including ones whose timestamp was not
                // found.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @OnClick(R.id.return_back)
    public void back(View view){
        finish();
    }

    @Override
    public void onReplyClick(ReplyListBean.DataBean item) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);
        Map<String,String> params = new HashMap<>();
        params.put("id",""+item.getId());
        params.put("userid",item.getUserid());
        config.setParams(params);
        long timeStamp = System.currentTimeMillis();
        config.setRequestId(timeStamp);
        requestIds.add(timeStamp);
        RequestDispatcher.getInstance().enqueue(config);
    }

    @Override
    public void onChildDelete(ReplyListBean.DataBean.ChildReplyListBean childReplyListBean) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);
        Map<String,String> params = new HashMap<>();
        params.put("id",""+childReplyListBean.getId());
        params.put("userid",childReplyListBean.getUserid());
        config.setParams(params);
        long timeStamp = System.currentTimeMillis();
        config.setRequestId(timeStamp);
        requestIds.add(timeStamp);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Back always consumes the key. It first closes an open reply panel; otherwise it finishes the
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (replyLayout.getVisibility() == View.VISIBLE){
                hideReplyBoard();
                return true;
            }
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When a user is stored, sends a like for the item directly over HttpUtils, outside the
     * dispatcher. It passes no callback, so onResult never sees it. Without a user, it saves the
     * id and opens login with code "603".
     */
    @Override
    public void onZan(int id) {
        if (currentUser != null){
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid",currentUser.getUserid());
            params.addBodyParameter("netname",currentUser.getNetname());
            params.addBodyParameter("id",""+id);
            params.addBodyParameter("ip",IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
            params.addBodyParameter("device","Android");
            params.addBodyParameter("type","0");
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retail.example/api/Retail/UpComment", params, null);
        }
        else {
            pendingLikeId = id;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from","603"));
        }
    }

    /**
     * Opens the reply panel aimed at the item's author and saves the item as replyTarget; without
     * a user, it saves the item and opens login with code "602".
     */
    @Override
    public void onReplyCountClick(ReplyListBean.DataBean item) {
        if (currentUser != null){
            replyContent.setText("");
            replyContent.setHint("回复: " + item.getName());
            showReplyBoard();
            replyTarget = item;
        }
        else {
            pendingReplyTarget = item;
            startActivity(new Intent(getBaseContext(),NewLoginActivity.class).putExtra("from","602"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair pair){
        if (pair.getId() == AppGlobals.EventIds.USER_LOGGED_IN){
            reloadUser();
            if ("601".equals(pair.getName())){
                showReply(null);
            }else if ("602".equals(pair.getName())){
                onReplyCountClick(pendingReplyTarget);
            }else if ("603".equals(pair.getName())){
                onZan(pendingLikeId);
            }
        }
    }

    /**
     * Sends the panel text as a reply to the comment, or to replyTarget when one is set. It relies
     * on currentUser being non-null, because the panel is only shown after that check.
     */
    @OnClick(R.id.comment_confirm)
    public void reply(View view) {
        String content = replyContent.getText().toString();
        if (TextUtils.isEmpty(content)){
            showToast("内容不能为空");
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("id",String.valueOf(commentId));
        params.put("type",String.valueOf(commentType));
        params.put("userid",currentUser.getUserid());
        params.put("nickname",currentUser.getNetname());
        params.put("content",content);
        params.put("ip","192.168.1.2");
        // A replyId of "0" marks a top-level reply; otherwise the target's id, user and name go
        // along with the text.
        if (replyTarget == null){
            params.put("replyId","0");
        }
        else {
            params.put("replyId",String.valueOf(replyTarget.getId()));
            params.put("ruserid",replyTarget.getUserid());
            params.put("rname",replyTarget.getName());
            params.put("rcontent",content);
            // Cleared here so the next post from the panel goes to the comment unless a reply
            // target is chosen again.
            replyTarget = null;
        }
        postRequest(params);
        hideReplyBoard();
    }

    @OnClick(R.id.comment_input)
    public void showReply(View view) {
        if (currentUser != null){
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyBoard();
        }
        else {
            startActivity(new Intent(getBaseContext(),NewLoginActivity.class).putExtra("from","601"));
        }
    }

    /**
     * Sets the panel to GONE before starting the slide-down, then hides the soft keyboard.
     */
    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    /**
     * Makes the panel visible, slides it up and focuses the input so the keyboard opens on it.
     */
    private void showReplyBoard() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

}
