/*
 * Shows the detail page of one market item whose id comes from the launching intent, with its
 * replies, and lets the user collect, share, comment, reply, like, delete comments, reveal a
 * contact phone and pay a reward. Detail, reply list, add-comment and delete-comment calls go
 * through the shared RequestDispatcher, are tracked by request id, and come back to onResult on
 * the UI thread. Collect, like, phone and reward calls are sent directly with xUtils HttpUtils,
 * and their callbacks report errors by posting message codes to the handler. Actions that need a
 * signed-in user open the login screen with a "from" code and are replayed in onMessage when the
 * login event arrives. The local xUtils database supplies the current user and the per-user
 * collect records that drive the collect button state.
 */
package com.beldevo.client.revision2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import app.net.request.MarketDetailApi;
import app.net.request.ReplyListApi;
import app.ui.adapter.MarketDetailAdapter;
import app.brand.list.ContactTipsDialog;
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
import com.beldevo.client.network.domain.bean.MarketDetailBean;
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
 * Implements the adapter's ActionListener so taps inside list rows (related items, phone, like,
 * reply, delete, more replies) are handled by the activity methods below.
 */
public class MarketDetailActivity extends BaseBDMDActivity implements MarketDetailAdapter.ActionListener {


    /**
     * Also called with a null view from onKeyDown and from onResult when the detail response
     * carries code -1, so it must not touch its argument.
     */
    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    /**
     * Toggles the collect state. The button's selected flag is the source of truth for whether the
     * item is collected, and it is set from the local LocalCollect table in initViews and
     * refreshUserState.
     */
    @OnClick(R.id.detail_collect)
    public void detailCollect(View v) {
        if (currentUser != null) {
            if (detailBean == null) {
                return;
            }
            try {
                LocalCollect collect = null;
                // A selected button means the item is already collected. The local record is read
                // before it is deleted so its server-side collect id can be sent with the cancel
                // request.
                if (v.isSelected()) {
                    collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                            .where("dataId", "=", dataId)
                            .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 6));
                    dbUtils.delete(LocalCollect.class,
                            WhereBuilder.b("dataId", "=", dataId)
                                    .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 6));
                }
                // The button flips at once, before the server answers. The server reply is handled
                // in CollectCallback.
                v.setSelected(!v.isSelected());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                // houseID is sent only when cancelling, because only then is a stored collect id
                // known.
                if (collect != null) {
                    params.addBodyParameter("houseID", "" + collect.getCollectId());
                }
                params.addBodyParameter("contentID", dataId + "");
                params.addBodyParameter("title", detailBean.getData().getSpname());
                // action "1" asks the server to remove the collect and "0" asks it to add one,
                // matching whether a local record was found above.
                if (collect != null) {
                    params.addBodyParameter("action", "1");
                } else {
                    params.addBodyParameter("action", "0");
                }
                params.addBodyParameter("userId", currentUser.getUserid());
                // The server uses type "95" for this kind of item, while the local table marks the
                // same items with dataType 6.
                params.addBodyParameter("type", "95");
                String url = "http://newapi.example/api/shop/house";
                httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new CollectCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            // The "from" code 1102 comes back in the login event's name, and onMessage then reruns
            // this method on collectLayout.
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1102"));
        }
    }

    /**
     * Scrolls the list to its last item so the replies come into view. It does nothing until the
     * detail has loaded or while the reply count is zero.
     */
    @OnClick(R.id.detail_comment)
    public void detailComment(View v) {
        if (detailBean == null) {
            return;
        }
        if (detailBean.getData().getReplyNum() <= 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) replyRecycler.getLayoutManager();
        // Stacking from the end together with scrolling to position itemCount - 1 brings the final
        // rows to the bottom of the viewport. For example, with 8 items the target is position 7.
        layoutManager.setStackFromEnd(true);
        replyRecycler.setLayoutManager(layoutManager);
        layoutManager.scrollToPositionWithOffset(replyAdapter.getItemCount() - 1, Integer.MIN_VALUE);
    }

    /**
     * Opens ShareActivity with a mobile page URL built from the loaded item id, using the item
     * name as both title and description. share() below builds the same intent.
     */
    @OnClick(R.id.detail_share)
    public void detailShare(View v) {
        if (detailBean == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.example/details/projectdetail.html?id=" + detailBean.getData().getId());
        intent.putExtra("share_title", detailBean.getData().getSpname());
        intent.putExtra("share_des", detailBean.getData().getSpname());
        startActivity(intent);
    }

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.detail_comment_num)
    private TextView commentNumView;

    @ViewInject(R.id.detail_collect_img)
    private ImageView collectImg;

    @ViewInject(R.id.detail_recycler)
    private RecyclerView replyRecycler;
    /**
     * Holds both the detail rows and the reply rows. onResult feeds it through replaceItems, and
     * it reports row taps back through the ActionListener methods.
     */
    private MarketDetailAdapter replyAdapter;

    @ViewInject(R.id.reply_layout)
    private View replyLayout;

    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;

    @ViewInject(R.id.reward_layout)
    private ViewGroup rewardLayout;

    @ViewInject(R.id.et_reward_pay_radom)
    private EditText rewardAmountEdit;

    @ViewInject(R.id.btn_reward_pay_radom)
    private Button rewardPayButton;

    @ViewInject(R.id.reward_user_head)
    private CircularImageView rewardUserHead;

    @ViewInject(R.id.reward_name)
    private TextView rewardName;

    @ViewInject(R.id.detail_collect)
    private FrameLayout collectLayout;

    /**
     * Slide animations shared by the reply and reward boards. They are built in initAnimations,
     * which runs at the end of initViews.
     */
    private Animation showAnimation, hideAnimation;
    public WXPayEntryReceiver payReceiver;

    /**
     * Ids of requests this screen has enqueued on the shared dispatcher. onResult handles a result
     * only if its id is in this list and removes the id once it is handled.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();
    /**
     * Null until the detail response arrives. Most actions return early while it is null, because
     * they read the item name, id or reply count from it.
     */
    private MarketDetailBean detailBean;
    /**
     * Reply list that arrived before the detail. It is held here and applied right after the
     * detail rows are built.
     */
    private ReplyListBean pendingReplies;

    private User currentUser = null;
    private DbUtils dbUtils;
    /**
     * Reply target saved when the user tapped reply while signed out. It is used again by
     * onMessage for login code 1105.
     */
    private ReplyListBean.DataBean pendingReplyTarget;
    /**
     * Comment id saved when the user tapped like while signed out. It is used again by onMessage
     * for login code 1106.
     */
    private int pendingCommentId;
    /**
     * Comment being answered. When it is set, reply() sends a reply to it instead of a top-level
     * comment, then clears it.
     */
    private ReplyListBean.DataBean replyTarget;


    /**
     * Item id from the "id" intent extra. A value of -1 means no id was passed, and initViews then
     * closes the screen.
     */
    private int dataId;

    /**
     * Turns message codes posted by the HTTP callbacks into UI actions on the main looper. Codes 4
     * and 5 come from CollectCallback, 7 from RewardCallback, and 15 and 16 from
     * ProjectDeptCallback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
                // Shows a fixed failure text and ignores msg.obj, so the server's error text for
                // this case is not shown.
                case 15: {
                    showToast("查看联系人失败");
                    break;
                }
                // Posted when the contact lookup returns result code -2. It opens
                // MemberDialogActivity with type 1 instead of showing a toast.
                case 16: {
                    startActivity(new Intent(getBaseContext(), MemberDialogActivity.class).putExtra("type", 1));
                    break;
                }
            }
        }
    };

    /**
     * The order matters. dbUtils and the view injection must exist before initViews, which queries
     * the database and uses the injected views. The dispatcher listener is added before initViews
     * enqueues its first requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_detail_activity);
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        registerPayReceiver();
        dbUtils = DbUtils.create(daoConfig);
        ViewUtils.inject(this);
        initViews();
    }

    /**
     * Undoes each registration made in onCreate, so that destroyed instances no longer receive
     * dispatcher results, broadcasts or EventBus events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        unregisterReceiver(payReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The back key first closes an open reply board, then an open reward board, and only if
     * neither is visible leaves the screen. The key is consumed in every one of these cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyBoard();
                return true;
            }
            if (rewardLayout.getVisibility() == View.VISIBLE) {
                hideRewardBoard();
                return true;
            }
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the item id, restores the user and collect state from the database, wires the list,
     * the reward input and the reply board, and then starts the detail and reply requests.
     */
    private void initViews() {
        if (getIntent() != null) {
            dataId = getIntent().getIntExtra("id", -1);
        }
        // getIntExtra returns -1 when the extra is missing, so a screen opened without an id
        // closes at once.
        if (dataId == -1) {
            finish();
            return;
        }
        //刷新收藏状态
        try {
            // The first User row is taken as the signed-in user. When no row exists, currentUser
            // stays null and the actions that need login send the user to the login screen
            // instead.
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", dataId)
                        .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 6));
                collectLayout.setSelected(collect != null);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        rewardName.setText("示例商城");

        rewardUserHead.setImageResource(R.drawable.lianshang_img);

        replyRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter gets the user id, or an empty string when signed out. refreshUserState
        // updates it after a later login.
        replyAdapter = new MarketDetailAdapter(this, new ArrayList<>(), currentUser != null ? currentUser.getUserid() : "");
        replyAdapter.setListener(this);
        replyRecycler.setAdapter(replyAdapter);

        // Enables the custom reward button only when the typed amount falls in the accepted range.
        rewardAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // a single character must be a digit before it can be parsed as an amount
                if (s.length() != 0 && (s.length() != 1 || StringUtils.isNumeric(s.toString()))) {
                    double money = Double.parseDouble(s.toString().trim());
                    // The bounds are inclusive. For example, "0.5" disables the button, while "1",
                    // "12.5" and "256" enable it.
                    if (money >= 1 && money <= 256) {
                        rewardPayButton.setSelected(true);
                        rewardPayButton.setClickable(true);
                    } else {
                        rewardPayButton.setSelected(false);
                        rewardPayButton.setClickable(false);
                    }
                } else {
                    rewardPayButton.setSelected(false);
                    rewardPayButton.setClickable(false);
                }
            }
        });

        // The edit text reports the back key itself while it has focus. Returning true here closes
        // the reply board and stops the key from also reaching the activity.
        replyContent.setListener(new ListenerKeyBackEditText.OnKeyBackListener() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                    return true;
                }
                return false;
            }
        });

        // A tap on the board's background closes the board.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                }
            }
        });

        // The two requests run in parallel and may finish in either order. onResult handles both
        // orders through pendingReplies.
        loadMarketDetail(dataId);
        loadReplies(dataId);
        initAnimations();

    }

    /**
     * The show animation moves the view from one of its own heights below its place up into place,
     * and the hide animation does the reverse. Both last 300 ms.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);

        hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(300);
    }

    /**
     * Runs on the main thread after a login event. It reloads the user, then replays the action
     * named by the "from" code that was passed when the login screen was opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event) {
        if (event.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshUserState();
            if ("1101".equals(event.getName())) {
                showReply(null);
            } else if ("1102".equals(event.getName())) {
                detailCollect(collectLayout);
            } else if ("1105".equals(event.getName())) {
                // Uses the saved target, because the tapped row is no longer available at this
                // point.
                onReplyClick(pendingReplyTarget);
            } else if ("1106".equals(event.getName())) {
                onLikeClick(pendingCommentId);
            } else if ("1107".equals(event.getName())) {
                onPhoneClick();
            }
        }
    }

    /**
     * Listens for the pay-result broadcast action. onDestroy unregisters the receiver, so it must
     * be registered before onDestroy can run.
     */
    private void registerPayReceiver() {
        payReceiver = new WXPayEntryReceiver();
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        this.registerReceiver(payReceiver, filter);
    }

    /**
     * Reloads the current user from the database and, when one is found, updates the collect
     * button and the adapter's user id. When no user is found, both are left unchanged.
     */
    private void refreshUserState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", dataId)
                        .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 6));
                collectLayout.setSelected(collect != null);
                replyAdapter.setUserId(currentUser.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues an add-comment request. Its outcome is handled in the CommentAddApi branch of
     * onResult.
     */
    private void submitPostRequest(Map<String, String> params) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentAddApi.class);
        config.setParams(params);

        // The current time in milliseconds serves as the request id, and the same id is recorded
        // so onResult can match the response to this request.
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Requests the item detail for the given id, sending an empty user id when signed out. The
     * loading indicator shown here is dismissed when onResult receives any result.
     */
    private void loadMarketDetail(int dataId) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(MarketDetailApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dataId));
        params.put("userid", currentUser != null ? currentUser.getUserid() : "");
        config.setParams(params);

        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);

        RequestDispatcher.getInstance().enqueue(config);

        showLoading();
    }

    /**
     * Fetches only the first page of three replies for this item. The full list is shown in
     * CommentDetailActivity through onMoreReplyClick.
     */
    private void loadReplies(int dataId) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(ReplyListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dataId));
        params.put("type", "95");
        params.put("pageSize", "3");
        params.put("pageNo", "1");
        config.setParams(params);

        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Receives every dispatcher result, which may arrive off the main thread, and handles it on
     * the UI thread. The branch is chosen by the API class and the request id.
     */
    @Override
    public void onResult(final Class resultType, final long requestId, final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the null check, so a failed request still hides the loading
                // indicator.
                dismissLoading();
                if (result == null) {
                    return;
                }
                // only responses to requests issued by this screen are handled
                if (resultType == MarketDetailApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);
                        detailBean = (MarketDetailBean) result;
                        // A code of -1 in the detail response closes the screen.
                        if (detailBean == null || detailBean.getCode() == -1) {
                            back(null);
                            return;
                        }
                        titleView.setText(detailBean.getData().getSpname());
                        commentNumView.setVisibility(View.VISIBLE);
                        commentNumView.setText(String.valueOf(detailBean.getData().getReplyNum()));
                        if (replyAdapter != null) {
                            // Replaces the list content with the rows built from the detail.
                            // Replies stored earlier are then added on top of those rows.
                            replyAdapter.replaceItems(MarketDetailAdapter.buildMarketItems(detailBean), true);
                        }
                        // Replies that arrived before the detail are applied here, so they are not
                        // dropped. The field is cleared first so they are applied only once.
                        if (pendingReplies != null) {
                            ReplyListBean replies = pendingReplies;
                            pendingReplies = null;
                            if (replyAdapter != null && replies.getData() != null && replies.getData().size() > 0) {
                                replyAdapter.replaceItems(MarketDetailAdapter.buildReplyItems(replies, detailBean.getData().getReplyNum()), false);
                            }
                        }
                    }
                } else if (resultType == ReplyListApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);
                        ReplyListBean bean = (ReplyListBean) result;
                        // Without the detail, the total reply count needed by buildReplyItems is
                        // unknown, so the list is stored until the detail arrives.
                        if (detailBean == null) {
                            pendingReplies = bean;
                            return;
                        }
                        if (replyAdapter != null && bean != null && bean.getData() != null && bean.getData().size() > 0) {
                            replyAdapter.replaceItems(MarketDetailAdapter.buildReplyItems(bean, detailBean.getData().getReplyNum()), false);
                        }
                    }
                } else if (resultType == CommentAddApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);
                        CommonPostBean bean = (CommonPostBean) result;
                        // For adding a comment, code 0 means success. The local reply count goes
                        // up by one before the list is reloaded.
                        if (bean.getCode() == 0) {
                            detailBean.getData().setReplyNum(detailBean.getData().getReplyNum() + 1);
                            loadReplies(dataId);
                            // The toast and the scroll wait one second, so the reloaded replies
                            // can arrive before the list is scrolled to its end.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("回复成功");
                                    replyRecycler.smoothScrollToPosition(replyAdapter.getItemCount() - 1);
                                }
                            }, 1000);
                        } else {
                            showToast("回复失败");
                        }
                    }
                } else if (resultType == CommentDelApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);
                        CommonPostBean bean = (CommonPostBean) result;
                        // For deleting a comment, code 1 means success, unlike adding, which uses
                        // 0. The reply count goes down by one and the first page is reloaded.
                        if (bean.getCode() == 1) {
                            detailBean.getData().setReplyNum(detailBean.getData().getReplyNum() - 1);
                            loadReplies(dataId);
                            showToast("删除成功");
                        } else {
                            showToast("删除失败");
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps each preset button to an amount in hundredths of the currency unit. For example, 500 is
     * 5.00.
     */
    @OnClick({R.id.btn_reward_pay_two, R.id.btn_reward_pay_five, R.id.btn_reward_pay_ten, R.id.btn_reward_pay_twenty,
            R.id.btn_reward_pay_ifty, R.id.btn_reward_pay_hundred, R.id.btn_reward_pay_radom})
    public void btnReward(View v) {
        switch (v.getId()) {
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
            // Converts the typed amount to hundredths. For example, "2.5" becomes (int)(2.5 × 100)
            // = 250. Empty input is ignored.
            case R.id.btn_reward_pay_radom:
                String text = rewardAmountEdit.getText().toString().trim();
                if (StringUtils.isEmpty(text))
                    return;
                double number = Double.parseDouble(text);
                requestReward((int) (number * 100));
                break;
        }

    }

    /**
     * Asks the reward endpoint for payment parameters for the given amount in hundredths.
     * RewardCallback hands them to launchWxPay. Amounts of zero or less are ignored.
     */
    public void requestReward(int amount) {
        if (amount <= 0)
            return;
        try {
            showLoading();
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("totalfee", amount + "");
            params.addBodyParameter("trade_type", "APP");
            // When signed out, the payer fields are sent empty rather than left out.
            if (currentUser != null) {
                params.addBodyParameter("drawee", currentUser.getUserid());
                params.addBodyParameter("drawname", currentUser.getNetname());
            } else {
                params.addBodyParameter("drawee", "");
                params.addBodyParameter("drawname", "");
            }
            params.addBodyParameter("payee", "beldevo");
            params.addBodyParameter("payname", "示例商城");
            params.addBodyParameter("objectId", "" + dataId);
            params.addBodyParameter("cmtype", "0");
            String url = "https://newapi.example/api/shop/WXReward";
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RewardCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quick repeated taps are ignored, so the hide animation is not restarted while it is running.
     */
    @OnClick({R.id.reward_cancle_layout, R.id.reward_cancle})
    public void rewardCancle(View v) {
        if (ClickUtils.isFastClick())
            return;
        hideRewardBoard();
    }

    /**
     * Sends the typed text as a new top-level comment or, when replyTarget is set, as a reply to
     * that comment, then closes the board. Empty text only shows a toast.
     */
    @OnClick(R.id.reply)
    public void reply(View v) {
        String content = replyContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dataId));
        params.put("type", "95");
        params.put("userid", currentUser.getUserid());
        params.put("nickname", currentUser.getNetname());
        params.put("content", content);
        params.put("ip", "192.168.1.2");
        // A replyId of "0" marks a top-level comment. Otherwise the target's id, user id and name
        // are sent as well.
        if (replyTarget == null) {
            params.put("replyId", "0");
        } else {
            params.put("replyId", String.valueOf(replyTarget.getId()));
            params.put("ruserid", replyTarget.getUserid());
            params.put("rname", replyTarget.getName());
            params.put("rcontent", content);
            // Cleared once it has been used, so the next comment opened with showReply is
            // top-level again.
            replyTarget = null;
        }
        submitPostRequest(params);
        hideReplyBoard();
    }

    @OnClick(R.id.share)
    public void share(View v) {
        if (detailBean == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.example/details/projectdetail.html?id=" + detailBean.getData().getId());
        intent.putExtra("share_title", detailBean.getData().getSpname());
        intent.putExtra("share_des", detailBean.getData().getSpname());
        startActivity(intent);
    }

    /**
     * Opens the board for a top-level comment. replyTarget is not changed here.
     */
    @OnClick(R.id.detail_reply)
    public void showReply(View v) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyBoard();
        } else {
            // Login code 1101 makes onMessage call this method again after a successful login.
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1101"));
        }
    }

    /**
     * Focuses the edit text and calls toggleKeyboard so the user can type at once.
     */
    private void showReplyBoard() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    private void showRewardBoard() {
        rewardLayout.setVisibility(View.VISIBLE);
        rewardLayout.startAnimation(showAnimation);
        rewardLayout.requestFocus();
    }

    /**
     * The view is set to GONE before the hide animation starts, and the keyboard is closed through
     * the edit text that held it.
     */
    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    private void hideRewardBoard() {
        rewardLayout.setVisibility(View.GONE);
        rewardLayout.startAnimation(hideAnimation);
        hideKeyboard(rewardLayout);
    }

    /**
     * Opens a new instance of this screen for the related item and finishes the current one, so
     * each related item opened replaces this screen instead of stacking another on top.
     */
    @Override
    public void onAboutClick(MarketDetailBean.Data2Bean data) {
        Intent intent = new Intent(MarketDetailActivity.this, MarketDetailActivity.class);
        intent.putExtra("id", data.getId());
        startActivity(intent);
        finish();
    }

    @Override
    public void onMapClick() {

    }

    /**
     * Fetches the contact for this item with a GET request. ProjectDeptCallback shows the contact
     * dialog or reports an error. When signed out, login code 1107 makes onMessage repeat this
     * call.
     */
    @Override
    public void onPhoneClick() {
        if (currentUser != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userid", currentUser.getUserid());
            params.addQueryStringParameter("id", "" + dataId);
            String url = "http://newapi.example/api/shop/L_ProjectDept";
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new ProjectDeptCallback());
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1107"));
        }
    }

    /**
     * Sends a like for one comment. No callback is passed, so the server's answer is not handled
     * on this screen.
     */
    @Override
    public void onLikeClick(int commentId) {
        if (currentUser != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", currentUser.getUserid());
            params.addBodyParameter("netname", currentUser.getNetname());
            params.addBodyParameter("id", "" + commentId);
            params.addBodyParameter("ip", IpUtils.getIpAddress(this) == null ? "" : IpUtils.getIpAddress(this));
            params.addBodyParameter("device", "Android");
            params.addBodyParameter("type", "0");
            String url = "http://newapi.example/api/shop/UpComment";
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, null);
        } else {
            pendingCommentId = commentId;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1106"));
        }
    }

    /**
     * Opens the reply board addressed to the tapped comment. replyTarget is then read by reply().
     * When signed out, the comment is saved for onMessage under login code 1105.
     */
    @Override
    public void onReplyClick(ReplyListBean.DataBean bean) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("回复: " + bean.getName());
            showReplyBoard();
            replyTarget = bean;
        } else {
            pendingReplyTarget = bean;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1105"));
        }
    }

    @Override
    public void onNewsClick(int id) {
        Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * The request code 121 is matched in onActivityResult. The detail must already be loaded,
     * because the total reply count is read from it.
     */
    @Override
    public void onMoreReplyClick() {
        Intent intent = new Intent(getBaseContext(), CommentDetailActivity.class);
        intent.putExtra("id", dataId);
        intent.putExtra("type", 95);
        intent.putExtra("total", detailBean.getData().getReplyNum());
        startActivityForResult(intent, 121);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the first page of replies on return with any result code, because replies may
        // have changed on the comment screen.
        if (requestCode == 121) {
            loadReplies(dataId);
        }
    }

    /**
     * Enqueues a delete for a top-level comment, sending the comment's own user id. The outcome is
     * handled in the CommentDelApi branch of onResult.
     */
    @Override
    public void onReplyDelete(ReplyListBean.DataBean data) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + data.getId());
        params.put("userid", data.getUserid());
        config.setParams(params);

        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Works the same way as onReplyDelete, but for a nested reply. It uses the same delete API and
     * the same handling in onResult.
     */
    @Override
    public void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean data) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + data.getId());
        params.put("userid", data.getUserid());
        config.setParams(params);

        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Builds a WeChat SDK PayReq entirely from the fields the reward endpoint returned and hands
     * it to the WeChat app through sendReq.
     */
    private void launchWxPay(WeixinPay weixinPay) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = weixinPay.getAppid();
        req.partnerId = weixinPay.getPartnerid();
        req.prepayId = weixinPay.getPrepayid();
        req.packageValue = weixinPay.get_package();
        req.nonceStr = weixinPay.getNoncestr();
        req.timeStamp = weixinPay.getTimestamp();
        req.sign = weixinPay.getSign();
        msgApi.sendReq(req);
    }


    /**
     * Handles the contact lookup. On success, it shows ContactTipsDialog with the returned
     * Data.Name and Data.UserId, and confirming in the dialog opens the dialer with the chosen
     * number.
     */
    public class ProjectDeptCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            handler.obtainMessage(15, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info2", response.result);
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject j = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(j);
                        // An empty error message from EntityJsonParser is treated as success. Any
                        // other value is routed by the result code.
                        if ("".equals(error)) {
                            ContactTipsDialog.newInstance(j.getJSONObject("Data").getString("Name"),
                                    j.getJSONObject("Data").getString("UserId"), new ContactTipsDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(String phone) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }).show(getSupportFragmentManager(), "");
                        } else {
                            int code = EntityJsonParser.getResultCode(j);
                            // Result code -2 leads to the member dialog through message 16. Any
                            // other error uses message 15.
                            if (code == -2) {
                                handler.obtainMessage(16, error).sendToTarget();
                            } else {
                                handler.obtainMessage(15, error).sendToTarget();
                            }
                        }
                    } catch (Exception e) {
                        handler.obtainMessage(15, getResources().getString(R.string.parse_json_error))
                                .sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Handles the collect toggle response. A numeric Msg is taken as the new collect id and saved
     * locally, so a later cancel can send it as houseID. Any other Msg is reported as a cancelled
     * collect.
     */
    public class CollectCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            handler.obtainMessage(5, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info2", response.result);
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject j = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(j);
                        if ("".equals(error)) {
                            String str = j.getString("Msg");
                            if (StringUtils.isNumeric(str)) {
                                int collectId = Integer.parseInt(str);
                                dbUtils.save(new LocalCollect(collectId, dataId, 6, currentUser.getUserid()));
                                handler.obtainMessage(4, "收藏成功").sendToTarget();
                            } else {
                                handler.obtainMessage(4, "取消收藏").sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(5, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(5, getResources().getString(R.string.parse_json_error))
                                .sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });
        }
    }

    /**
     * Handles the reward request. It dismisses the loading indicator shown in requestReward, then
     * parses the payment fields and starts the payment or reports the error through message 7.
     */
    public class RewardCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            dismissLoading();
            handler.obtainMessage(7, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info2", response.result);

            dismissLoading();
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject j = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(j);
                        // Here success is judged with StringUtils.isEmpty on the error message.
                        if (StringUtils.isEmpty(error)) {
                            WeixinPay pay = EntityJsonParser.parseWeixinPay(j);
                            launchWxPay(pay);
                        } else {
                            handler.obtainMessage(7, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(7, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * The receiver registered in registerPayReceiver for the pay-result action and unregistered in
     * onDestroy.
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
