/*
 * Shows one brand's detail screen. It loads the brand record and the first page of its comments
 * through the shared request dispatcher, and lets a logged-in user post, answer, delete and like
 * comments, collect or uncollect the brand, share it, view its department contacts and send a
 * WeChat reward. Dispatcher replies return through onResult, which handles only ids held in
 * pendingRequestIds and updates the list on the UI thread; the direct HTTP calls report through
 * the callback classes, which post toasts to the main-thread handler. An action tried while logged
 * out opens the login screen with a "from" code, and the login event received in onMessage replays
 * that action. Without a brand id in the launch intent the screen closes at once.
 */
package com.beldevo.client.revision2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.json.EntityJsonParser;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.PinPaiDetailApi;
import app.net.request.ReplyListApi;
import app.ui.adapter.BrandDetailAdapter;
import com.beldevo.client.revision2020.fragment.ContactListTipsFragment;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.util.ClickUtils;
import app.util.NetUtils;
import app.util.StringUtils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.entity.WeixinPay;
import com.beldevo.client.network.domain.bean.CommonPostBean;
import com.beldevo.client.network.domain.bean.PinPaiDetailBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.view.ListenerKeyBackEditText;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 品牌详情
 */
public class PinPaiDetailActivity extends BaseBDMDActivity implements BrandDetailAdapter.ItemListener {
    /**
     * ViewUtils.inject in onCreate fills these view fields, so they are null before that call and
     * every method that touches them must run after it.
     */
    @ViewInject(R.id.title)
    private TextView titleView;                                  //标题
    @ViewInject(R.id.detail_collect)
    private FrameLayout collectButton;                              //收藏
    @ViewInject(R.id.detail_collect_img)
    private ImageView collectImg;                             //收藏状态
    @ViewInject(R.id.detail_comment_num)
    private TextView commentNumView;
    @ViewInject(R.id.reply_layout)
    private View replyLayout;                            //评论布局
    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyInput;                                //评论编辑框
    @ViewInject(R.id.reward_layout)
    private ViewGroup rewardLayout;                             //打赏布局部分
    @ViewInject(R.id.et_reward_pay_radom)
    private EditText rewardAmountInput;                                //打赏金额输入框
    @ViewInject(R.id.btn_reward_pay_radom)
    private Button rewardPayButton;                                  //打赏支付按钮
    @ViewInject(R.id.reward_name)
    private TextView rewardNameView;                                  //打赏名字
    @ViewInject(R.id.reward_user_head)
    private CircularImageView rewardUserHead;
    @ViewInject(R.id.detail_recycler)
    private RecyclerView recyclerView;                                  //评论列表

    /**
     * Brand id from the "id" extra, where -1 means the extra was missing and initViews closes the
     * screen. It is sent with every detail, comment, collect, reward and contact request.
     */
    private int dataId;                                                 //品牌id
    /**
     * Comment id of a like tried while logged out; onMessage passes it back to onZanClick after a
     * login event named "1006".
     */
    private int pendingCommentId;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    public WXPayEntryReceiver payReceiver;                             //微信支付回调结果广播接收者

    /**
     * Built in initViews with the current user id; refreshUserState hands it a new id through
     * setUserId after a login.
     */
    private BrandDetailAdapter replyAdapter;
    /**
     * Ids of dispatcher requests this screen has sent and not yet handled. onResult ignores any
     * reply whose id is not listed and removes the id once the reply is handled, so a later reply
     * carrying the same id is dropped.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();                      //网络请求id
    /**
     * Null while logged out. It is read from the local database in initViews and in
     * refreshUserState, and many handlers branch on it to choose between acting and opening the
     * login screen.
     */
    private User currentUser = null;
    /**
     * Set only by a detail reply. The comment list, the count changes after adding or deleting,
     * share, collect and the full comment screen all read its data, so those paths assume the
     * detail request has already finished.
     */
    private PinPaiDetailBean detailBean;
    /**
     * Comment that the open reply panel answers; null means a top-level comment. reply() reads it
     * and then resets it to null.
     */
    private ReplyListBean.DataBean replyTarget;
    /**
     * Comment the user tried to answer while logged out, kept so that onMessage can reopen the
     * reply panel for it after login with code "1005".
     */
    private ReplyListBean.DataBean pendingReplyTarget;
    private DbUtils dbUtils;
    /**
     * Both animations move the view by its own height over 300 ms: showAnimation slides it up from
     * one height below into place, hideAnimation slides it down from its place by one height.
     */
    private Animation hideAnimation;
    private Animation showAnimation;

    /**
     * Created while the activity is being constructed on the main thread, so its messages are
     * handled there; the HTTP callbacks and background runnables post here to show toasts or open
     * screens. Codes 1, 4, 5 and 7 toast the message text, and 16 opens the member dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast(msg.obj.toString());
                    break;
                // Code 15 ignores msg.obj and always shows the same contact-failure text.
                case 15:
                    PinPaiDetailActivity.this.showToast("查看联系人失败");
                    break;
                case 7:
                case 4:
                case 5:
                    showToast(msg.obj.toString());
                    break;
                case 16:
                    startActivity(new Intent(getBaseContext(), MemberDialogActivity.class).putExtra("type", 0));
                    break;
            }
        }
    };

    /**
     * 请求品牌详情
     */
    private void loadDetail(int dataId) {
        // Every dispatcher request here follows one pattern: set the API class that onResult later
        // compares to choose a branch, set the parameters, use the current time in milliseconds as
        // the request id, record that id in pendingRequestIds, then enqueue.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(PinPaiDetailApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dataId));
        // A logged-out user sends an empty userid instead of leaving the key out.
        params.put("userid", currentUser != null ? currentUser.getUserid() : "");
        requestConfig.setParams(params);
        long currentTime = System.currentTimeMillis();
        requestConfig.setRequestId(currentTime);
        pendingRequestIds.add(currentTime);
        RequestDispatcher.getInstance().enqueue(requestConfig);
        //显示加载弹窗
        showLoading();
    }

    /**
     * 请求评论列表数据
     */
    private void loadReplies(int dataId) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(ReplyListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dataId));
        params.put("type", "94");
        // Only the first page of three comments is fetched; the full list is on
        // CommentDetailActivity, which onMoreRepliesClick opens.
        params.put("pageSize", "3");
        params.put("pageNo", "1");
        requestConfig.setParams(params);
        long currentTime = System.currentTimeMillis();
        requestConfig.setRequestId(currentTime);
        pendingRequestIds.add(currentTime);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Called by the back key in onKeyDown, by the edit box's back listener, by a tap on the panel,
     * and after a comment is sent.
     */
    private void hideReplyPanel() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyInput);
    }

    /**
     * Called from onKeyDown and rewardCancle; the keyboard is closed through the reward layout
     * rather than the amount input.
     */
    private void hideRewardPanel() {
        rewardLayout.setVisibility(View.GONE);
        rewardLayout.startAnimation(hideAnimation);
        hideKeyboard(rewardLayout);
    }

    /**
     * Reads the brand id, restores the current user and the collect state from the local database,
     * builds the empty comment list, wires the input listeners, then sends the detail and comment
     * requests. dbUtils must be created and the views injected before this runs.
     */
    private void initViews() {
        if (getIntent() != null) {
            // getIntExtra returns -1 when no "id" extra exists, and the next check treats that as
            // a missing brand.
            dataId = getIntent().getIntExtra("id", -1);
        }
        if (dataId == -1) {
            finish();
            return;
        }
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                // The collect button starts selected only when a local LocalCollect row exists for
                // this brand, this user and data type 5; detailCollect later reads the selected
                // state to choose between collecting and uncollecting.
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", dataId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 5));
                collectButton.setSelected(collect != null);
            }
        } catch (DbException e) {
            // On a database error the screen carries on, and the collect button keeps its default
            // state.
            e.printStackTrace();
        }
        rewardNameView.setText("示例资讯");
        rewardUserHead.setImageResource(R.drawable.lianshang_img);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The list stays empty until the detail and comment responses fill it through updateItems.
        replyAdapter = new BrandDetailAdapter(this, new ArrayList<>(), currentUser != null ? currentUser.getUserid() : "");
        replyAdapter.setListener(this);
        recyclerView.setAdapter(replyAdapter);

        rewardAmountInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Enables the custom pay button only for amounts from 1 to 256 inclusive: "3" enables
            // it, while "0.5" and "300" disable it. An empty field or a single non-numeric
            // character such as "." disables it before parseDouble runs.
            public void afterTextChanged(Editable s) {

                if (s.length() == 0 || (s.length() == 1 && !StringUtils.isNumeric(s.toString()))) {

                    getRewardPayButton(PinPaiDetailActivity.this).setSelected(false);
                    getRewardPayButton(PinPaiDetailActivity.this).setClickable(false);
                } else {

                    double reward = Double.parseDouble(s.toString().trim());
                    if (reward >= 1 && reward <= 256) {
                        getRewardPayButton(PinPaiDetailActivity.this).setSelected(true);
                        getRewardPayButton(PinPaiDetailActivity.this).setClickable(true);

                    } else {

                        getRewardPayButton(PinPaiDetailActivity.this).setSelected(false);
                        getRewardPayButton(PinPaiDetailActivity.this).setClickable(false);
                    }
                }
            }
        });

        // Catches the back key while the edit box has focus, closes the reply panel and consumes
        // the key; when the panel is already hidden it returns false, so normal back handling goes
        // on.
        replyInput.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (getReplyLayout(PinPaiDetailActivity.this).getVisibility() == View.VISIBLE) {

                    dismissReplyPanel(PinPaiDetailActivity.this);
                    return true;
                }
                return false;
            }
        });
        // A tap on the panel's own background closes the panel as well.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getReplyLayout(PinPaiDetailActivity.this).getVisibility() == View.VISIBLE) {

                    dismissReplyPanel(PinPaiDetailActivity.this);
                }
            }
        });
        // Both requests are enqueued one after the other. onResult builds comment items only once
        // detailBean exists, so a comment response that arrives before the detail response is not
        // shown.
        loadDetail(dataId);
        loadReplies(dataId);

        // The panel show and hide methods use these animation fields, so they must not run before
        // this call.
        initAnimations();
    }

    private void initAnimations() {
        // TranslateAnimation takes fromX, toX, fromY, toY; with RELATIVE_TO_SELF, a y value of 1
        // means one full view height.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(300);
    }

    /**
     * 注册微信支付结果广播
     */
    private void registerPayReceiver() {
        payReceiver = new WXPayEntryReceiver();
        // The receiver gets only broadcasts with this action; onDestroy removes it.
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        registerReceiver(payReceiver, filter);
    }


    /**
     * Called after a login event. It re-reads the user and the collect state and passes the user
     * id to the adapter; if no user is stored, nothing changes, so the button keeps its earlier
     * selection.
     */
    private void refreshUserState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", dataId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 5));
                collectButton.setSelected(collect != null);
                replyAdapter.setUserId(currentUser.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交评论
     */
    private void submitRequest(Map<String, String> params) {
        // Posts a comment with the parameters built in reply(); its response is matched in the
        // CommentAddApi branch of onResult.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentAddApi.class);
        requestConfig.setParams(params);
        long currentTime = System.currentTimeMillis();
        requestConfig.setRequestId(currentTime);
        pendingRequestIds.add(currentTime);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * The dispatcher delivers results here, and the body moves to the UI thread because it updates
     * views. The request type plus the pending-id check pick one branch; a result whose id is not
     * in pendingRequestIds matches no branch.
     */
    @Override
    public void onResult(Class type, final long reqId, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is dismissed for every response, including ones with null
                // data or ids this screen did not send.
                dismissLoading();
                if (data == null) {
                    return;
                }

                if (type == PinPaiDetailApi.class && pendingRequestIds.contains(reqId)) {
                    // reqId is a primitive long, so this call boxes it and uses remove(Object). It
                    // removes the matching id rather than treating the value as an index.
                    pendingRequestIds.remove(reqId);
                    detailBean = (PinPaiDetailBean) data;
                    // A code of -1 from the detail API closes the screen.
                    if (detailBean == null || detailBean.getCode() == -1) {
                        back(null);
                        return;
                    }
                    titleView.setText(detailBean.getData().getComName());
                    commentNumView.setVisibility(View.VISIBLE);
                    commentNumView.setText(String.valueOf(detailBean.getData().getReplyNum()));
                    if (replyAdapter != null) {
                        replyAdapter.updateItems(BrandDetailAdapter.buildBrandItems(detailBean), true);
                    }
                } else if (type == ReplyListApi.class && pendingRequestIds.contains(reqId)) {
                    pendingRequestIds.remove(reqId);
                    ReplyListBean replyListBean = (ReplyListBean) data;
                    // Comments are shown only when the detail is loaded, because the item builder
                    // takes its reply count, and only when the page holds at least one comment; an
                    // empty page leaves the list unchanged.
                    if (detailBean != null && replyAdapter != null && replyListBean != null && replyListBean.getData() != null && replyListBean.getData().size() > 0) {
                        replyAdapter.updateItems(BrandDetailAdapter.buildReplyItems(replyListBean, detailBean.getData().getReplyNum()), false);
                    }
                } else if (type == CommentAddApi.class && pendingRequestIds.contains(reqId)) {
                    pendingRequestIds.remove(reqId);
                    CommonPostBean commonPostBean = (CommonPostBean) data;
                    // Adding a comment reports success with code 0, while deleting one below
                    // reports success with code 1.
                    if (commonPostBean.getCode() == 0) {
                        // The count is raised locally so that the items built from the reload use
                        // the new total; for example, 4 becomes 5 before the reload request goes
                        // out.
                        detailBean.getData().setReplyNum(detailBean.getData().getReplyNum() + 1);
                        loadReplies(dataId);
                        // The toast and the scroll wait 1000 ms, and the scroll uses the adapter's
                        // item count at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast("回复成功");
                                getRecyclerView(PinPaiDetailActivity.this).smoothScrollToPosition(getReplyAdapter(PinPaiDetailActivity.this).getItemCount() - 1);
                            }
                        }, 1000);
                    } else {
                        showToast("回复失败");
                    }
                } else if (type == CommentDelApi.class && pendingRequestIds.contains(reqId)) {
                    pendingRequestIds.remove(reqId);
                    CommonPostBean commonPostBean = (CommonPostBean) data;
                    if (commonPostBean.getCode() == 1) {
                        // The locally held count drops by one for the deleted comment before the
                        // list is reloaded.
                        detailBean.getData().setReplyNum(detailBean.getData().getReplyNum() - 1);
                        loadReplies(dataId);
                        showToast("删除成功");
                    } else {
                        showToast("删除失败");
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout is set before ViewUtils.inject fills the view fields, and
        // dbUtils is created before initViews queries the database.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinpai_detail_activity);
        // Registering with EventBus and the dispatcher first lets login events and request results
        // arrive from the start; onDestroy undoes both.
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        registerPayReceiver();
        dbUtils = DbUtils.create(daoConfig);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops onResult from being called after the activity is destroyed.
        RequestDispatcher.getInstance().removeListener(this);
        unregisterReceiver(payReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the reply panel first, then the reward panel, and finishes the screen only
        // when neither is visible; the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyPanel();
                return true;
            }
            if (rewardLayout.getVisibility() == View.VISIBLE) {
                hideRewardPanel();
                return true;
            }
            back(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event) {
        // Only login events are handled. The event name carries the "from" code this screen passed
        // to NewLoginActivity, and each code replays the action that needed a login: 1001 opens a
        // comment, 1002 collects, 1005 answers pendingReplyTarget, 1006 likes pendingCommentId,
        // 1007 loads the contact list.
        if (event.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            // The user is refreshed first, because each replayed action checks currentUser and
            // would otherwise open the login screen again.
            refreshUserState();
            if ("1001".equals(event.getName())) {
                showReply(null);
            } else if ("1002".equals(event.getName())) {
                detailCollect(collectButton);
            } else if ("1005".equals(event.getName())) {
                onReplyClick(pendingReplyTarget);
            } else if ("1006".equals(event.getName())) {
                onZanClick(pendingCommentId);
            } else if ("1007".equals(event.getName())) {
                onCompanyClick();
            }
        }
    }

    @OnClick(R.id.reply)
    public void reply(View view) {
        // Only reachable from the reply panel, which showReply and onReplyClick open only for a
        // logged-in user, so currentUser is taken as non-null below.
        String content = replyInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dataId));
        params.put("type", "94");
        params.put("userid", currentUser.getUserid());
        params.put("nickname", currentUser.getNetname());
        params.put("content", content);
        params.put("ip", "192.168.1.2");
        //如果是回复下级评论,则增加参数replyId和ruserid
        if (replyTarget == null) {

            // A replyId of "0" marks a top-level comment.
            params.put("replyId", "0");
        } else {

            // For an answer, replyId, ruserid and rname point at the comment being answered.
            params.put("replyId", String.valueOf(replyTarget.getId()));
            params.put("ruserid", replyTarget.getUserid());
            params.put("rname", replyTarget.getName());
            params.put("rcontent", content);
            // Cleared so that the next comment is top-level unless onReplyClick sets a new target.
            replyTarget = null;
        }
        submitRequest(params);
        //隐藏软键盘
        hideReplyPanel();
    }

    @OnClick(R.id.detail_comment)
    public void detailComment(View view) {
        // Jumps only when the brand has comments: setStackFromEnd anchors the list to its end, and
        // the scroll then targets the last adapter position.
        if (detailBean.getData().getReplyNum() > 0) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            manager.setStackFromEnd(true);
            recyclerView.setLayoutManager(manager);
            manager.scrollToPositionWithOffset(replyAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }

    @OnClick(R.id.detail_share)
    public void detailShare(View view) {
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        // The share link is built from the id in the loaded detail, so this needs detailBean.
        intent.putExtra("share_url", "http://m.brandhub.example/details/branddetail.html?id=" + detailBean.getData().getId());
        intent.putExtra("share_title", detailBean.getData().getComName());
        intent.putExtra("share_des", detailBean.getData().getComName());
        startActivity(intent);
    }

    @OnClick(R.id.detail_collect)
    public void detailCollect(View view) {
        // When the button is selected, the local row is read for its server collect id and
        // deleted; the button then flips and a POST is sent. Logged-out users go to login with
        // "1002", and the action is replayed after login.
        if (currentUser != null) {

            try {
                LocalCollect collect = null;
                if (view.isSelected()) {

                    // The row is read before the delete so that its collectId can be sent as
                    // houseID.
                    collect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", dataId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 5));
                    dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", dataId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 5));
                }
                view.setSelected(!view.isSelected());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                if (collect != null) {
                    params.addBodyParameter("houseID", "" + collect.getCollectId());
                }
                //收藏的是品牌
                params.addBodyParameter("contentID", "" + dataId);
                params.addBodyParameter("title", detailBean.getData().getComName());
                // The action is "1" only when a local row was found and "0" otherwise;
                // CollectCallback stores a new row when the server answers with a numeric id.
                params.addBodyParameter("action", collect != null ? "1" : "0");
                params.addBodyParameter("userId", currentUser.getUserid());
                params.addBodyParameter("type", "94");
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailhub.example/api/portal/house", params, new CollectCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {

            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1002"));
        }
    }

    @OnClick({R.id.btn_reward_pay_two, R.id.btn_reward_pay_five, R.id.btn_reward_pay_ten, R.id.btn_reward_pay_twenty, R.id.btn_reward_pay_ifty, R.id.btn_reward_pay_hundred, R.id.btn_reward_pay_radom})
    public void btnReward(View view) {
        // The fixed buttons send preset values, and the custom button multiplies the typed amount
        // by 100 so that all values are in the same hundredths unit; typing "12.5" sends 1250.
        switch (view.getId()) {
            case R.id.btn_reward_pay_two:

                requestReward(100);
                break;
            case R.id.btn_reward_pay_five:

                requestReward(200);
                break;
            case R.id.btn_reward_pay_ten:

                requestReward(500);
                break;
            case R.id.btn_reward_pay_twenty:

                requestReward(1000);
                break;
            case R.id.btn_reward_pay_ifty:

                requestReward(2800);
                break;
            case R.id.btn_reward_pay_hundred:

                requestReward(5000);
                break;
            case R.id.btn_reward_pay_radom:
                String amountString = rewardAmountInput.getText().toString().trim();
                if (StringUtils.isEmpty(amountString)) {

                    return;
                }
                // The cast in the next line drops any fraction: "1.999" gives about 199.9, which
                // becomes 199.
                double payAmount = Double.parseDouble(amountString) * 100;
                requestReward((int) payAmount);
                break;
        }
    }

    /**
     * 请求打赏
     *
     * @param amount
     */
    public void requestReward(int amount) {
        // Zero or negative amounts send nothing, which also covers a custom field that parses to
        // 0.
        if (amount <= 0) {
            return;
        }
        try {
            // RewardCallback closes this loading dialog on both success and failure.
            showLoading();
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("totalfee", amount + "");
            params.addBodyParameter("trade_type", "APP");
            // A logged-out user still sends a reward request, with an empty payer id and name.
            if (currentUser != null) {
                params.addBodyParameter("drawee", currentUser.getUserid());
                params.addBodyParameter("drawname", currentUser.getNetname());
            } else {
                params.addBodyParameter("drawee", "");
                params.addBodyParameter("drawname", "");
            }
            params.addBodyParameter("payee", "retailhub");
            params.addBodyParameter("payname", "示例资讯");
            //打赏的品牌id
            params.addBodyParameter("objectId", "" + dataId);
            params.addBodyParameter("cmtype", "0");
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.retailhub.example/api/portal/WXReward", params, new RewardCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏回调
     */
    public class CollectCallback extends RequestCallBack<String> {
        /**
         * Failures and server errors post code 5 for a toast, and success posts code 4.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            handler.obtainMessage(5, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> info) {
            Log.i("info2", info.result);
            // JSON parsing and the database write run in the background, and results come back as
            // handler messages.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(info.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(json);
                        // An empty error message means success. A numeric "Msg" is the new server
                        // collect id and is saved locally, so "345" stores a LocalCollect with
                        // collectId 345 for this brand and user; any other text is taken as a
                        // finished uncollect.
                        if ("".equals(errorMessage)) {

                            String msg = json.getString("Msg");
                            if (StringUtils.isNumeric(msg)) {

                                int collectId = Integer.parseInt(msg);
                                dbUtils.save(new LocalCollect(collectId, dataId, 5, currentUser.getUserid()));
                                handler.obtainMessage(4, "收藏成功").sendToTarget();
                            } else {

                                handler.obtainMessage(4, "取消收藏").sendToTarget();
                            }
                        } else {

                            handler.obtainMessage(5, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {

                        handler.obtainMessage(5, PinPaiDetailActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    /**
     * These static accessors let the anonymous listeners and callback runnables reach private
     * fields and methods through an explicit activity reference.
     */
    public static View getReplyLayout(PinPaiDetailActivity activity) {
        return activity.replyLayout;
    }

    @OnClick({R.id.reward_cancle_layout, R.id.reward_cancle})
    public void rewardCancle(View view) {
        // A click is ignored when isFastClick returns true.
        if (ClickUtils.isFastClick()) {

            return;
        }
        hideRewardPanel();
    }

    public static Button getRewardPayButton(PinPaiDetailActivity activity) {
        return activity.rewardPayButton;
    }

    public static RecyclerView getRecyclerView(PinPaiDetailActivity activity) {
        return activity.recyclerView;
    }

    public static BrandDetailAdapter getReplyAdapter(PinPaiDetailActivity activity) {
        return activity.replyAdapter;
    }

    public static void dismissReplyPanel(PinPaiDetailActivity activity) {
        activity.hideReplyPanel();
    }

    /**
     * Called from RewardCallback's background runnable with the order parsed from the server
     * response.
     */
    public static void launchWxPay(PinPaiDetailActivity activity, WeixinPay weixinPay) {
        activity.startWxPay(weixinPay);
    }

    @Override
    public void onAboutClick(PinPaiDetailBean.Data2Bean data) {
        // Opens the related brand in a new instance of this screen and finishes the current one,
        // so following related brands keeps a single brand detail on the back stack.
        Intent brand = new Intent(this, PinPaiDetailActivity.class);
        brand.putExtra("id", data.getId());
        startActivity(brand);
        finish();
    }

    @Override
    public void onCompanyClick() {
        // Fetches the brand's department contacts for the logged-in user; DeptListCallback shows
        // them, and logged-out users go to login with "1007".
        if (currentUser != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userid", currentUser.getUserid());
            params.addQueryStringParameter("pid", "" + dataId);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailhub.example/api/portal/L_PinPaiDeptList", params, new DeptListCallback());
        } else {

            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1007"));
        }

    }

    @Override
    public void onReplyClick(ReplyListBean.DataBean data) {
        // A logged-in user gets the panel with a reply hint naming the comment's author; otherwise
        // the comment is saved for replay after login.
        if (currentUser != null) {
            replyInput.setText("");
            replyInput.setHint("回复: " + data.getName());
            showReplyPanel();
            // Set after the panel opens; reply() reads it when sending.
            replyTarget = data;
        } else {
            pendingReplyTarget = data;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1005"));
        }
    }

    @Override
    public void onReplyDelete(ReplyListBean.DataBean data) {
        // Deletion sends the comment's id and its author's id; the response arrives in the
        // CommentDelApi branch of onResult, which reloads the list.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + data.getId());
        params.put("userid", data.getUserid());
        requestConfig.setParams(params);
        long currentTime = System.currentTimeMillis();
        requestConfig.setRequestId(currentTime);
        pendingRequestIds.add(currentTime);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    @Override
    public void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean data) {
        // Sends the same delete request as onReplyDelete, for a nested reply.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + data.getId());
        params.put("userid", data.getUserid());
        requestConfig.setParams(params);
        long currentTime = System.currentTimeMillis();
        requestConfig.setRequestId(currentTime);
        pendingRequestIds.add(currentTime);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    @Override
    public void onZanClick(int commentId) {
        // The like is posted with no callback, so no result or error is shown and the list is not
        // refreshed.
        if (currentUser != null) {

            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", currentUser.getUserid());
            params.addBodyParameter("netname", currentUser.getNetname());
            params.addBodyParameter("id", "" + commentId);
            // A null address from getIpAddress is sent as an empty string.
            params.addBodyParameter("ip", NetUtils.getIpAddress(this) != null ? NetUtils.getIpAddress(this) : "");
            params.addBodyParameter("device", "Android");
            params.addBodyParameter("type", "0");
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailhub.example/api/portal/UpComment", params, null);
        } else {

            pendingCommentId = commentId;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1006"));
        }
    }

    @Override
    public void onNewsClick(int newsId) {
        Intent news = new Intent(getBaseContext(), ArticleDetailActivity.class);
        news.putExtra("id", newsId);
        startActivity(news);
    }

    @Override
    public void onMoreRepliesClick() {
        // Opens the full comment list with the brand id and current total; request code 121 makes
        // onActivityResult reload the first page on return.
        Intent comment = new Intent(getBaseContext(), CommentDetailActivity.class);
        comment.putExtra("id", dataId);
        comment.putExtra("type", 94);
        comment.putExtra("total", detailBean.getData().getReplyNum());
        startActivityForResult(comment, 121);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, since comments may have changed on the screen that was
        // opened.
        if (requestCode == 121) {
            loadReplies(dataId);
        }
    }

    public class RewardCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            // The loading dialog from requestReward closes before the failure message is posted.
            dismissLoading();
            handler.obtainMessage(7, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> info) {
            Log.i("info2", info.result);
            dismissLoading();
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {

                        JSONObject json = new JSONObject(info.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(json);
                        // An empty error message means the server returned a payment order, which
                        // is parsed and handed to the WeChat SDK through launchWxPay.
                        if (StringUtils.isEmpty(errorMessage)) {

                            WeixinPay weixinPay = EntityJsonParser.parseWeixinPay(json);
                            launchWxPay(PinPaiDetailActivity.this, weixinPay);
                        } else {

                            handler.obtainMessage(7, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {

                        handler.obtainMessage(7, PinPaiDetailActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    @OnClick(R.id.share)
    public void share(View view) {
        // Builds the same share intent as detailShare, for a second button.
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.brandhub.example/details/branddetail.html?id=" + detailBean.getData().getId());
        intent.putExtra("share_title", detailBean.getData().getComName());
        intent.putExtra("share_des", detailBean.getData().getComName());
        startActivity(intent);
    }

    @OnClick(R.id.detail_reply)
    public void showReply(View view) {
        // Logged-out users go to login with "1001", which onMessage turns back into this call.
        if (currentUser != null) {
            replyInput.setText("");
            replyInput.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyPanel();
        } else {

            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1001"));
        }
    }

    /**
     * 显示评论布局
     */
    private void showReplyPanel() {
        // Shows the panel, slides it in, focuses the edit box and toggles the soft keyboard;
        // hideReplyPanel reverses these steps.
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyInput.requestFocus();
        toggleKeyboard(replyInput);
    }

    /**
     * 显示打赏布局
     */
    private void showRewardPanel() {
        // Uses the same slide-in as the reply panel, but focus goes to the layout and the keyboard
        // is not toggled.
        rewardLayout.setVisibility(View.VISIBLE);
        rewardLayout.startAnimation(showAnimation);
        rewardLayout.requestFocus();
    }

    private void startWxPay(WeixinPay weixinPay) {
        // Copies each field of the server-built order into a PayReq and sends it through the
        // WeChat SDK.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = weixinPay.getAppid();
        request.partnerId = weixinPay.getPartnerid();
        request.prepayId = weixinPay.getPrepayid();
        request.packageValue = weixinPay.get_package();
        request.nonceStr = weixinPay.getNoncestr();
        request.timeStamp = weixinPay.getTimestamp();
        request.sign = weixinPay.getSign();
        api.sendReq(request);
    }

    public class DeptListCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            // Request failures post code 15 for the contact-failure toast.
            handler.obtainMessage(15, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> info) {
            Log.i("info2", info.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(info.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(json);
                        // An empty error message means success, and the "Data" array is shown in a
                        // ContactListTipsFragment.
                        if ("".equals(errorMessage)) {

                            ContactListTipsFragment deptDialog = ContactListTipsFragment.newInstance(json.getJSONArray("Data"));
                            deptDialog.show(getSupportFragmentManager(), "");
                        } else {

                            int resultCode = EntityJsonParser.getResultCode(json);
                            // A result code of -2 maps to handler code 16, which opens the member
                            // dialog; any other error maps to 15.
                            handler.obtainMessage(resultCode == -2 ? 16 : 15, errorMessage).sendToTarget();
                        }
                    } catch (Exception e) {

                        // Any exception here, not only a JSON error, ends with the parse-error
                        // toast.
                        handler.obtainMessage(15, PinPaiDetailActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 微信支付结果回调广播接收者
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
