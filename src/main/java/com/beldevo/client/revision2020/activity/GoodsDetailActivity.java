/*
 * Shows one goods item's detail and its comments in a RecyclerView, and lets the user post or
 * delete comments, like, collect, share and send a tip. Detail, reply-list, comment-add and
 * comment-delete requests go through the shared RequestDispatcher, each tagged with a timestamp id
 * that is stored in pendingRequestIds. onResult then runs on the UI thread, picks the branch by
 * response type and id, and feeds the adapter. Collect, like and tip instead post directly with
 * xUtils HttpUtils; their callbacks report through handler, and a successful tip response starts a
 * WeChat pay request. Actions that need a user open the login screen with a "from" code, and
 * onMessage replays that action once a login event arrives.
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
import app.net.request.GoodsDetailApi;
import app.net.request.ReplyListApi;
import app.ui.adapter.GoodsDetailAdapter;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.util.ClickUtils;
import app.util.IpUtils;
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
import com.beldevo.client.network.domain.bean.GoodsDetailBean;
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
 * Adapter rows call back into this activity through DetailListener for delete, like, reply, toast,
 * list and company clicks, and RequestDispatcher calls onResult for every response it delivers to
 * its listeners.
 */
public class GoodsDetailActivity extends BaseBDMDActivity implements GoodsDetailAdapter.DetailListener {
    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;

    @ViewInject(R.id.detail_comment_num)
    private TextView commentNumView;

    @ViewInject(R.id.detail_collect_img)
    private ImageView collectImg;

    @ViewInject(R.id.reply_layout)
    private View replyLayout;

    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;

    @ViewInject(R.id.reward_layout)
    private ViewGroup rewardLayout;

    @ViewInject(R.id.et_reward_pay_radom)
    private EditText rewardAmountInput;

    @ViewInject(R.id.btn_reward_pay_radom)
    private Button rewardPayButton;

    @ViewInject(R.id.reward_name)
    private TextView rewardName;

    @ViewInject(R.id.reward_user_head)
    private CircularImageView rewardUserHead;

    @ViewInject(R.id.detail_collect)
    private FrameLayout collectButton;

    @ViewInject(R.id.title)
    private TextView titleView;

    private GoodsDetailAdapter replyAdapter;
    /**
     * Read from the "id" extra in initViews; -1 means the extra was missing, and the activity then
     * finishes before any request is sent.
     */
    private int goodsId;
    private DbUtils dbUtils;
    private Animation showAnimation, hideAnimation;
    /**
     * Set by onReplyClick and read by reply, which puts the target's id, user and name into the
     * post and then clears it, so the next plain comment goes out with replyId "0".
     */
    private ReplyListBean.DataBean replyTarget;//当前选中的reply
    /**
     * Stays null until the detail response arrives; the comment, share, collect and toast handlers
     * read it, and most of them return early while it is null.
     */
    private GoodsDetailBean goodsDetail;
    /**
     * Holds a reply list that arrived before goodsDetail; the detail branch of onResult adds it to
     * the adapter and then clears it.
     */
    private ReplyListBean pendingReplyList;

    /**
     * Saved when a logged-out user taps reply on a row; onMessage passes it back to onReplyClick
     * after the "1205" login event.
     */
    private ReplyListBean.DataBean pendingReplyTarget;
    /**
     * Saved when a logged-out user likes a reply; onMessage replays onLikeReply with it after the
     * "1206" login event.
     */
    private int pendingUpvoteId;
    /**
     * Registered in onCreate through registerPayReceiver and unregistered in onDestroy.
     */
    public WXPayEntryReceiver payResultReceiver;
    /**
     * Ids of dispatcher requests this instance has queued and not yet handled; onResult ignores
     * any response whose id is not listed here.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();
    /**
     * The first User row in the local database, or null when no one is logged in;
     * refreshLoginState reloads it after a login event.
     */
    private User currentUser = null;

    /**
     * Built without an explicit Looper while the activity is created, so it handles messages on
     * the main thread; the HTTP callbacks and their background runnables post toast text here
     * instead of calling showToast themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What codes 1, 4, 5 and 7 show a toast. Any other code is dropped.
            switch (msg.what) {
                case 1: {
                    showToast(msg.obj.toString());
                    break;
                }
                case 4:
                case 5:
                case 7: {
                    showToast(msg.obj.toString());
                    break;
                }
            }
        }
    };

    /**
     * These static accessors take the activity and return or change one private field each, so the
     * anonymous and inner classes below can reach that state through them.
     */
    public static TextView getTitleView(GoodsDetailActivity activity) {
        return activity.titleView;
    }

    public static TextView getCommentNumView(GoodsDetailActivity activity) {
        return activity.commentNumView;
    }

    public static GoodsDetailAdapter getReplyAdapter(GoodsDetailActivity activity) {
        return activity.replyAdapter;
    }

    public static int getGoodsId(GoodsDetailActivity activity) {
        return activity.goodsId;
    }

    public static void reloadReplies(GoodsDetailActivity activity, int goodsId) {
        activity.loadReplies(goodsId);
    }

    public static RecyclerView getDetailRecycler(GoodsDetailActivity activity) {
        return activity.detailRecycler;
    }

    public static Button getRewardPayButton(GoodsDetailActivity activity) {
        return activity.rewardPayButton;
    }

    public static View getReplyLayout(GoodsDetailActivity activity) {
        return activity.replyLayout;
    }

    /**
     * Sets GONE before starting the slide-down animation, then hides the soft keyboard that
     * showReplyPanel opened for the text field.
     */
    private void hideReplyPanel() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    /**
     * Same steps as hideReplyPanel, but the keyboard is hidden through the reward layout, since
     * the custom amount field sits inside it.
     */
    private void hideRewardPanel() {
        rewardLayout.setVisibility(View.GONE);
        rewardLayout.startAnimation(hideAnimation);
        hideKeyboard(rewardLayout);
    }

    /**
     * Must run after ViewUtils.inject and DbUtils.create in onCreate, because it reads the
     * injected views and queries dbUtils.
     */
    private void initViews() {
        if (getIntent() != null) {
            goodsId = getIntent().getIntExtra("id", -1);
        }

        if (goodsId == -1) {
            finish();
            return;
        }

        // A LocalCollect row with this goods id, the user id and dataType 7 marks the item as
        // collected; the icon's selected state is what detailCollect later reads as "already
        // collected".
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect localCollect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", goodsId)
                        .and("userId", "=", currentUser.getUserid())
                        .and("dataType", "=", 7));
                collectImg.setSelected(localCollect == null ? false : true);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        rewardName.setText("示例平台");
        rewardUserHead.setImageResource(R.drawable.lianshang_img);

        detailRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter starts empty and gets the logged-in user id, or "" when logged out;
        // refreshLoginState updates the id after a login.
        replyAdapter = new GoodsDetailAdapter(this, new ArrayList<>(),
                currentUser != null ? currentUser.getUserid() : "");
        replyAdapter.setListener(this);
        detailRecycler.setAdapter(replyAdapter);

        // Enables the custom tip button only for amounts from 1 to 256 inclusive, before btnReward
        // scales the amount by 100.
        rewardAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // && binds tighter than ||, so this rejects an empty field or a single non-numeric
                // character such as "." or "-", which would make parseDouble below throw; longer
                // text such as "2.5" goes on to the range check.
                if (s.length() == 0 || s.length() == 1 && !StringUtils.isNumeric(s.toString())) {
                    getRewardPayButton(GoodsDetailActivity.this).setSelected(false);
                    getRewardPayButton(GoodsDetailActivity.this).setClickable(false);
                    return;
                }

                double amount = Double.parseDouble(s.toString().trim());

                // For example "0.5" leaves the button unselected and unclickable, while "12.5"
                // selects it and makes it clickable.
                if (!(amount >= 1 && amount <= 256)) {
                    getRewardPayButton(GoodsDetailActivity.this).setSelected(false);
                    getRewardPayButton(GoodsDetailActivity.this).setClickable(false);
                } else {
                    getRewardPayButton(GoodsDetailActivity.this).setSelected(true);
                    getRewardPayButton(GoodsDetailActivity.this).setClickable(true);
                }
            }
        });

        // While the reply panel is showing, the back key pressed inside the text field closes the
        // panel and is consumed (true); otherwise it is passed on (false).
        replyContent.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (getReplyLayout(GoodsDetailActivity.this).getVisibility() == View.VISIBLE) {
                    hideReplyPanelOf(GoodsDetailActivity.this);
                    return true;
                } else {
                    return false;
                }
            }
        });

        //点击空白视图关闭评论视图
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getReplyLayout(GoodsDetailActivity.this).getVisibility() == View.VISIBLE) {
                    hideReplyPanelOf(GoodsDetailActivity.this);
                }
            }
        });

        // Both loads start together, and their responses can arrive in either order; onResult
        // holds back a reply list that comes before the detail.
        loadGoodsDetail(goodsId);
        loadReplies(goodsId);
        // The panel animations are built last; the early finish above returns before this line,
        // and every show or hide call needs these two objects to exist.
        initAnimations();
    }

    private void initAnimations() {
        // Slides the view up from one full own height below its place (Y from 1f to 0f) over 300
        // ms; hideAnimation runs the same path in reverse.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        hideAnimation.setDuration(300);
    }

    /**
     * Listens for broadcasts with this action string for as long as the activity exists; onDestroy
     * unregisters it.
     */
    private void registerPayReceiver() {
        payResultReceiver = new WXPayEntryReceiver();
        IntentFilter intentFilter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        registerReceiver(payResultReceiver, intentFilter);
    }

    /**
     * Runs after a login event: it rereads the user, restores the collect icon for that user and
     * passes the new user id to the adapter; with no user row it changes nothing.
     */
    private void refreshLoginState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect localCollect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", goodsId)
                        .and("userId", "=", currentUser.getUserid())
                        .and("dataType", "=", 7));
                collectImg.setSelected(localCollect == null ? false : true);
                replyAdapter.setUserId(currentUser.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a comment-add request; the CommentAddApi branch of onResult handles the answer.
     */
    private void submitPost(Map<String, String> params) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentAddApi.class);
        config.setParams(params);
        // The current time in milliseconds is passed as the request's id and also kept
        // in pendingRequestIds, and onResult matches responses against that list. Two requests
        // queued within the same millisecond get the same value.
        long t = System.currentTimeMillis();
        config.setRequestId(t);
        pendingRequestIds.add(t);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Sends "" as userid when logged out; showLoading here is dismissed at the start of onResult,
     * whatever type of response arrives first.
     */
    private void loadGoodsDetail(int goodsId) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(GoodsDetailApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(goodsId));
        params.put("userid", currentUser != null ? currentUser.getUserid() : "");
        config.setParams(params);
        long t = System.currentTimeMillis();
        config.setRequestId(t);
        pendingRequestIds.add(t);
        RequestDispatcher.getInstance().enqueue(config);
        showLoading();
    }

    /**
     * Asks for the first page of three replies of type 93; it runs at start, after a successful
     * add or delete, and after returning from the comment detail screen (request code 121).
     */
    private void loadReplies(int id) {
        int type = 93;  //定义评论类型
        RequestConfig config = new RequestConfig();
        config.setTargetType(ReplyListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));  //信息Id
        params.put("type", String.valueOf(type));  //信息类型
        params.put("pageSize", "3");   //pageSize
        params.put("pageNo", "1");     //页码
        config.setParams(params);
        long t = System.currentTimeMillis();
        config.setRequestId(t);
        pendingRequestIds.add(t);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Copies the server's prepay fields into a WeChat PayReq and hands it to the WeChat app;
     * RewardCallback calls it after a reward response without an error message.
     */
    private void launchWxPay(WeixinPay weixinPay) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null); // 初始化一个WXAPI实例
        wxapi.registerApp("YOUR_WECHAT_APP_ID"); // 将该app注册到微信

        final PayReq req = new PayReq(); // 生成充值订单,
        req.appId = weixinPay.getAppid(); // 服务器给的APPid
        req.partnerId = weixinPay.getPartnerid(); // 服务器给的商户id
        req.prepayId = weixinPay.getPrepayid();// 服务器给的预支付id
        req.packageValue = weixinPay.get_package();
        req.nonceStr = weixinPay.getNoncestr(); // 服务器端预支付请求返回的 随机字符串
        req.timeStamp = weixinPay.getTimestamp(); // 服务器端预支付请求返回的时间戳
        req.sign = weixinPay.getSign();// 签名

        wxapi.sendReq(req); // 发送充值订单
    }

    /**
     * Makes the panel visible, animates it in, then focuses the text field and toggles the
     * keyboard so the user can type at once.
     */
    private void showReplyPanel() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    /**
     * Unlike the reply panel, this one only takes focus on the layout and does not open the
     * keyboard.
     */
    private void showRewardPanel() {
        rewardLayout.setVisibility(View.VISIBLE);
        rewardLayout.startAnimation(showAnimation);
        rewardLayout.requestFocus();
    }

    public static List getPendingRequestIds(GoodsDetailActivity activity) {
        return activity.pendingRequestIds;
    }

    public static GoodsDetailBean getGoodsDetail(GoodsDetailActivity activity) {
        return activity.goodsDetail;
    }

    public static void hideReplyPanelOf(GoodsDetailActivity activity) {
        activity.hideReplyPanel();
    }

    /**
     * Stores the bean and returns the same object, so a caller can assign and use it in one
     * expression.
     */
    public static GoodsDetailBean setGoodsDetail(GoodsDetailActivity activity, GoodsDetailBean object) {
        activity.goodsDetail = object;
        return object;
    }

    public static void launchWxPayOf(GoodsDetailActivity activity, WeixinPay object) {
        activity.launchWxPay(object);
    }

    public static Handler getHandler(GoodsDetailActivity activity) {
        return activity.handler;
    }

    public static User getCurrentUser(GoodsDetailActivity activity) {
        return activity.currentUser;
    }

    public static DbUtils getDbUtils(GoodsDetailActivity activity) {
        return activity.dbUtils;
    }

    /**
     * The dispatcher is a shared singleton, so responses meant for other listeners reach here as
     * well; each branch acts only when the type matches and the id is one this instance queued.
     */
    @Override
    public void onResult(Class type, final long requestId, final Object result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed for every response, including null ones and ones for other listeners,
                // before any filtering.
                dismissLoading();
                if (result == null) {
                    return;
                }

                if (type == GoodsDetailApi.class && pendingRequestIds.contains(requestId)) {
                    // requestId is a long, which cannot widen to remove(int), so this calls
                    // remove(Object) with a boxed Long and removes the matching id rather than an
                    // index.
                    pendingRequestIds.remove(requestId);
                    goodsDetail = (GoodsDetailBean) result;
                    // A code of -1 closes the screen through back, which also clears the adapter's
                    // web content.
                    if (goodsDetail == null || goodsDetail.getCode() == -1) {
                        back(null);
                    } else {
                        titleView.setText(goodsDetail.getData().getName());
                        commentNumView.setVisibility(View.VISIBLE);
                        commentNumView.setText(String.valueOf(goodsDetail.getData().getReplyNum()));

                        // The goods items are passed with the flag true; a held-back reply list is
                        // then passed with false, so it is added after the goods items.
                        if (replyAdapter != null) {
                            replyAdapter.updateItems(GoodsDetailAdapter.goodsItems(goodsDetail), true);
                        }
                        if (replyAdapter != null && pendingReplyList != null) {
                            replyAdapter.updateItems(GoodsDetailAdapter
                                            .replyItems(pendingReplyList, goodsDetail.getData().getReplyNum()),
                                    false);
                        }
                        // Cleared so a held-back list is added only once.
                        pendingReplyList = null;
                    }
                } else if (type == ReplyListApi.class && pendingRequestIds.contains(requestId)) {
                    pendingRequestIds.remove(requestId);
                    ReplyListBean replyListBean = (ReplyListBean) result;

                    // An empty or missing reply list leaves the adapter unchanged.
                    if (replyAdapter != null && replyListBean != null
                            && replyListBean.getData() != null && replyListBean.getData().size() > 0) {
                        // replyItems reads goodsDetail's reply count, so a reply list that arrives
                        // before the detail response is kept until the detail is shown.
                        if (goodsDetail == null) {
                            pendingReplyList = replyListBean;
                            return;
                        }
                        replyAdapter.updateItems(GoodsDetailAdapter
                                        .replyItems(replyListBean, goodsDetail.getData().getReplyNum()),
                                false);
                    }

                } else if (type == CommentAddApi.class && pendingRequestIds.contains(requestId)) {
                    pendingRequestIds.remove(requestId);

                    CommonPostBean postResp = (CommonPostBean) result;
                    // The add branch treats code 0 as success, while the delete branch below
                    // treats code 1 as success.
                    if (postResp.getCode() == 0) {
                        //评论数自动加一
                        int num = goodsDetail.getData().getReplyNum() + 1;
                        goodsDetail.getData().setReplyNum(num);
                        //刷新评论列表
                        reloadReplies(GoodsDetailActivity.this, getGoodsId(GoodsDetailActivity.this));
                        // One second later it shows the success toast and scrolls to whatever the
                        // adapter's last item is at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast("回复成功");
                                getDetailRecycler(GoodsDetailActivity.this)
                                        .smoothScrollToPosition(getReplyAdapter(GoodsDetailActivity.this).getItemCount() - 1);
                            }
                        }, 1000);
                    } else {
                        showToast("回复失败");
                    }
                } else if (type == CommentDelApi.class && pendingRequestIds.contains(requestId)) {

                    pendingRequestIds.remove(requestId);
                    CommonPostBean postResp = (CommonPostBean) result;
                    if (postResp.getCode() == 1) {
                        //评论数自动减一
                        int num = goodsDetail.getData().getReplyNum() - 1;
                        goodsDetail.getData().setReplyNum(num);
                        reloadReplies(GoodsDetailActivity.this, getGoodsId(GoodsDetailActivity.this));
                        showToast("删除成功");
                    } else {
                        showToast("删除失败");
                    }
                }
            }
        });
    }

    /**
     * amount is in the unit named by the totalfee comment, so btnReward passes yuan × 100; zero or
     * negative amounts return before the loading indicator is shown.
     */
    public void sendReward(int amount) {

        if (amount <= 0) {
            return;
        }

        try {
            showLoading();
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("totalfee", amount + "");//充值金额 单位：（分）
            params.addBodyParameter("trade_type", "APP");
            // When logged out, the payer id and name are sent as empty strings.
            if (currentUser != null) {
                params.addBodyParameter("drawee", currentUser.getUserid());//打赏用户ID
                params.addBodyParameter("drawname", currentUser.getNetname());//打赏用户名称
            } else {
                params.addBodyParameter("drawee", "");//打赏用户ID
                params.addBodyParameter("drawname", "");//打赏用户名称
            }
            params.addBodyParameter("payee", "demostore");//接收用户ID
            params.addBodyParameter("payname", "示例平台");//接收用户名称
            params.addBodyParameter("objectId", goodsId + "");//打赏内容ID
            params.addBodyParameter("cmtype", "0");//数据段类型
            // RewardCallback dismisses the loading indicator shown above and, on success, starts
            // the WeChat payment.
            http.send(HttpRequest.HttpMethod.POST, "https://newapi.demostore.example/api/demostore/WXReward", params,
                    new RewardCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the reply's own id together with its author's user id; the CommentDelApi branch of
     * onResult handles the answer.
     */
    @Override
    public void onDeleteReply(ReplyListBean.DataBean parent) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", parent.getId() + "");
        params.put("userid", parent.getUserid());
        requestConfig.setParams(params);
        long t = System.currentTimeMillis();
        requestConfig.setRequestId(t);
        pendingRequestIds.add(t);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Same request as onDeleteReply, built from a child reply's id and author.
     */
    @Override
    public void onDeleteChildReply(ReplyListBean.DataBean.ChildReplyListBean parent) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", parent.getId() + "");
        params.put("userid", parent.getUserid());
        requestConfig.setParams(params);
        long t = System.currentTimeMillis();
        requestConfig.setRequestId(t);
        pendingRequestIds.add(t);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Clears the adapter's web content before finishing; the back key and a -1 detail code both
     * close the screen through here.
     */
    @OnClick(R.id.title_back)
    public void back(View view) {
        if (replyAdapter != null) {
            replyAdapter.clearWebContent();
        }
        finish();
    }

    /**
     * The fixed buttons pass preset amounts, and the custom button converts its text to the same
     * unit by multiplying by 100.
     */
    @OnClick({R.id.btn_reward_pay_two, R.id.btn_reward_pay_five, R.id.btn_reward_pay_ten, R.id.btn_reward_pay_twenty, R.id.btn_reward_pay_ifty,
            R.id.btn_reward_pay_hundred, R.id.btn_reward_pay_radom})
    public void btnReward(View view) {
        switch (view.getId()) {
            case R.id.btn_reward_pay_two: {
                sendReward(100);
                break;
            }
            case R.id.btn_reward_pay_five: {
                sendReward(200);
                break;
            }
            case R.id.btn_reward_pay_ten: {
                sendReward(500);
                break;
            }
            case R.id.btn_reward_pay_twenty: {
                sendReward(1000);
                break;
            }
            case R.id.btn_reward_pay_ifty: {
                sendReward(2800);
                break;
            }
            case R.id.btn_reward_pay_hundred: {
                sendReward(5000);
                break;
            }
            case R.id.btn_reward_pay_radom: {
                String amount = rewardAmountInput.getText().toString().trim();
                if (StringUtils.isEmpty(amount)) {
                    return;
                }
                // The cast truncates, so "3.457" becomes 345.7 and then 345; the text watcher only
                // enables this button for values from 1 to 256.
                sendReward((int) (Double.parseDouble(amount) * 100));
                break;
            }
        }
    }

    /**
     * Logged in, the like is posted with a null callback, so its response is never read; logged
     * out, the reply id is kept and login opens with "1206".
     */
    @Override
    public void onLikeReply(int replyId) {
        if (currentUser != null) {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", currentUser.getUserid());//用户ID
            params.addBodyParameter("netname", currentUser.getNetname());//用户名称
            params.addBodyParameter("id", replyId + "");//回复ID
            params.addBodyParameter("ip", IpUtils.getIpAddress(this) == null ? "" : IpUtils.getIpAddress(this));//IP
            params.addBodyParameter("device", "Android");//设备类型
            params.addBodyParameter("type", "0");
            http.send(HttpRequest.HttpMethod.POST, "https://newapi.demostore.example/api/demostore/UpComment", params,
                    null);
        } else {
            pendingUpvoteId = replyId;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class)
                    .putExtra("from", "1206"));
        }
    }

    /**
     * replyTarget is set only on the logged-in path; the logged-out path keeps the item for the
     * "1205" replay in onMessage.
     */
    @Override
    public void onReplyClick(ReplyListBean.DataBean item) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("回复: " + item.getName());
            showReplyPanel();
            replyTarget = item;
        } else {
            pendingReplyTarget = item;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class)
                    .putExtra("from", "1205"));
        }
    }

    /**
     * The icon's selected state decides the direction: if selected, the local row is read for its
     * collect id and deleted, and the request is sent with action "1" and houseID; otherwise it is
     * sent with action "0" and no houseID. If the icon is selected but no row is found, action "0"
     * is sent.
     */
    @OnClick(R.id.detail_collect)
    public void detailCollect(View view) {
        if (currentUser != null) {
            if (goodsDetail == null) {
                return;
            }
            try {
                LocalCollect localCollect = null;
                if (collectImg.isSelected()) {
                    localCollect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                            .where("dataId", "=", goodsId)
                            .and("userId", "=", currentUser.getUserid())
                            .and("dataType", "=", 7));
                    dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", goodsId)
                            .and("userId", "=", currentUser.getUserid())
                            .and("dataType", "=", 7));
                }
                // Flips the tapped view against collectImg's current state; onMessage passes
                // collectButton here when it replays "1202".
                view.setSelected(!collectImg.isSelected());

                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                if (localCollect != null) {
                    params.addBodyParameter("houseID", localCollect.getCollectId() + "");
                }
                params.addBodyParameter("contentID", goodsId + "");
                params.addBodyParameter("title", goodsDetail.getData().getName());
                params.addBodyParameter("action", (localCollect != null ? "1" : "0"));
                params.addBodyParameter("userId", currentUser.getUserid());
                params.addBodyParameter("type", "93");
                http.send(HttpRequest.HttpMethod.POST, "https://newapi.demostore.example/api/demostore/house", params,
                        new CollectCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class)
                    .putExtra("from", "1202"));
        }
    }

    @OnClick(R.id.detail_comment)
    public void detailComment(View view) {
        if (goodsDetail == null) {
            return;
        }
        // With at least one reply, it stacks the list from the end and jumps to the adapter's last
        // item.
        if (goodsDetail.getData().getReplyNum() > 0) {
            LinearLayoutManager manager = (LinearLayoutManager) detailRecycler.getLayoutManager();
            manager.setStackFromEnd(true);
            detailRecycler.setLayoutManager(manager);
            manager.scrollToPositionWithOffset(replyAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }

    @OnClick(R.id.detail_share)
    public void detailShare(View view) {
        if (goodsDetail == null) {
            return;
        }
        // Builds the share link from the server's item id and uses the item name as both title and
        // description; share below does the same.
        Intent intent = new Intent(getBaseContext(),
                ShareActivity.class);
        intent.putExtra("share_url",
                "http://m.demostore.example/share/CNMA.aspx?id=" + goodsDetail.getData().getId());
        intent.putExtra("share_title", goodsDetail.getData().getName());
        intent.putExtra("share_des", goodsDetail.getData().getName());
        startActivity(intent);
    }

    /**
     * Request code 121 makes onActivityResult reload the replies on return, whatever result code
     * comes back.
     */
    @Override
    public void onToastClick() {
        Intent intent = new Intent(getBaseContext(), CommentDetailActivity.class);
        intent.putExtra("id", goodsId);
        intent.putExtra("type", 93);
        intent.putExtra("total", goodsDetail.getData().getReplyNum());
        startActivityForResult(intent, 121);
    }

    /**
     * companyID arrives as text and is parsed with Integer.parseInt, so it must hold digits only;
     * onCompanyClick reads it the same way.
     */
    @Override
    public void onListClick() {
        Intent intent = new Intent(getBaseContext(), CompanyGoodsListActivity.class);
        intent.putExtra("id", Integer.parseInt(goodsDetail.getData().getCompanyID()));
        startActivity(intent);
    }

    @Override
    public void onCompanyClick() {
        Intent intent = new Intent(getBaseContext(), CompanyDetailActivity.class);
        intent.putExtra("id", Integer.parseInt(goodsDetail.getData().getCompanyID()));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121) {
            loadReplies(goodsId);
        }
    }

    /**
     * The order matters: the layout must be set before ViewUtils.inject, and dbUtils must exist
     * before initViews reads the collect state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_activity);
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        registerPayReceiver();
        dbUtils = DbUtils.create(daoConfig);
        ViewUtils.inject(this);
        initViews();
    }

    /**
     * Undoes the dispatcher, receiver and EventBus registrations made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        unregisterReceiver(payResultReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The back key first closes the reply panel, then the reward panel, and only then leaves
     * through back; it is consumed in all three cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果评论面板已显示，那么将它关闭
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyPanel();
                return true;
            }
            //如果赞赏面板已显示，那么将它关闭
            else if (rewardLayout.getVisibility() == View.VISIBLE) {
                hideRewardPanel();
                return true;
            } else {
                back(null);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Runs on the main thread; refreshLoginState runs first so currentUser is set before the
     * matching action is replayed. Each name is the "from" code that the action put on the login
     * intent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair m) {
        if (m.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshLoginState();//登录状态改变，重新读取登录信息

            if ("1201".equals(m.getName())) {
                showReply(null);
            } else if ("1202".equals(m.getName())) {
                detailCollect(collectButton);
            } else if ("1205".equals(m.getName())) {
                onReplyClick(pendingReplyTarget);
            } else if ("1206".equals(m.getName())) {
                onLikeReply(pendingUpvoteId);
            }
        }
    }

    /**
     * Forwards the pause, resume and stop lifecycle calls to the adapter's web view.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (replyAdapter != null) {
            replyAdapter.pauseWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (replyAdapter != null) {
            replyAdapter.resumeWebView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (replyAdapter != null) {
            replyAdapter.stopWebView();
        }
    }

    /**
     * The map is sent as request parameters through submitPost, and the panel closes right after
     * the request is queued; a reply to a row also sends the target's user, name and content.
     */
    @OnClick(R.id.reply)
    public void reply(View view) {
        String content = replyContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("id", String.valueOf(goodsId));//id
        requestHeaders.put("type", "93");//type
        requestHeaders.put("userid", currentUser.getUserid());//userid
        requestHeaders.put("nickname", currentUser.getNetname());//nickname
        requestHeaders.put("content", content);//content
        requestHeaders.put("ip", "192.168.1.2");//ip

        if (replyTarget == null) {
            requestHeaders.put("replyId", "0");//replyId
        } else {
            requestHeaders.put("replyId", String.valueOf(replyTarget.getId()));//replyId
            requestHeaders.put("ruserid", replyTarget.getUserid());//ruserid
            requestHeaders.put("rname", replyTarget.getName());//rname
            requestHeaders.put("rcontent", content);//rcontent
            replyTarget = null;
        }
        submitPost(requestHeaders);
        hideReplyPanel();
    }

    /**
     * ClickUtils.isFastDoubleClick drops a tap that follows the previous one too quickly.
     */
    @OnClick({R.id.reward_cancel, R.id.reward_background})
    public void rewardCancle(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

        hideRewardPanel();
    }

    @OnClick(R.id.share)
    public void share(View view) {
        if (goodsDetail == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url",
                "http://m.demostore.example/share/CNMA.aspx?id=" + goodsDetail.getData().getId());
        intent.putExtra("share_title", goodsDetail.getData().getName());
        intent.putExtra("share_des", goodsDetail.getData().getName());
        startActivity(intent);
    }

    /**
     * The logged-out path opens login with "1201", and onMessage calls showReply(null) again after
     * the login event.
     */
    @OnClick(R.id.show_reply)
    public void showReply(View view) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyPanel();
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class)
                    .putExtra("from", "1201"));
        }
    }

    /**
     * Handles the collect post: it parses the reply in the background and reports back through
     * handler codes 4 and 5.
     */
    public class CollectCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            // handleMessage shows what codes 4 and 5 as a toast.
            getHandler(GoodsDetailActivity.this).obtainMessage(5, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info2", response.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObject);

                        // An empty error string means success; a numeric Msg is taken as the new
                        // collect id and saved as a dataType 7 row for this user, which is the row
                        // initViews and detailCollect look up. Any other Msg is reported as a
                        // cancelled collect.
                        if ("".equals(error)) {
                            String msg = jsonObject.getString("Msg");
                            if (StringUtils.isNumeric(msg)) {
                                int collectId = Integer.parseInt(msg);
                                getDbUtils(GoodsDetailActivity.this).save(new LocalCollect(collectId,
                                        getGoodsId(GoodsDetailActivity.this), 7,
                                        getCurrentUser(GoodsDetailActivity.this).getUserid()));
                                getHandler(GoodsDetailActivity.this).obtainMessage(4, "收藏成功").sendToTarget();
                            } else {
                                getHandler(GoodsDetailActivity.this).obtainMessage(4, "取消收藏").sendToTarget();
                            }
                        } else {
                            getHandler(GoodsDetailActivity.this).obtainMessage(5, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        getHandler(GoodsDetailActivity.this).obtainMessage(5,
                                getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });

        }
    }

    /**
     * Handles the reward post: it dismisses the loading indicator in both outcomes, and on success
     * turns the JSON into a WeixinPay and launches payment; failures and error text go through
     * handler code 7.
     */
    public class RewardCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {
            dismissLoading();
            getHandler(GoodsDetailActivity.this).obtainMessage(7, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info2", response.result);
            dismissLoading();
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObject);
                        if (StringUtils.isEmpty(error)) {
                            WeixinPay weixinPay = EntityJsonParser.parseWeixinPay(jsonObject);
                            launchWxPayOf(GoodsDetailActivity.this, weixinPay);
                        } else {
                            getHandler(GoodsDetailActivity.this).obtainMessage(7, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        getHandler(GoodsDetailActivity.this).obtainMessage(7,
                                getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });

        }
    }

    /**
     * Registered in registerPayReceiver for the pay-result action and unregistered in onDestroy.
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }
}
