/*
 * Shows one service entry's detail, its first page of replies, and actions for favouriting,
 * sharing, calling the contact, replying, deleting replies, praising and paying a reward through
 * WeChat Pay. Detail, reply list, add-comment and delete-comment requests go through
 * RequestDispatcher, and their results come back through onResult. Each request is tagged with an
 * id kept in pendingRequestIds, so only results for requests this screen sent are applied. The
 * favourite, praise and reward calls use xUtils HttpUtils directly, and their callbacks report to
 * the UI through the shared handler. Actions that need a login save what was asked, open
 * NewLoginActivity with a code, and finish the action in onMessage once the login event carries
 * that code back.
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

import app.net.request.ReplyListApi;
import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.ServiceDetailApi;
import app.ui.adapter.ServiceDetailAdapter;
import app.util.StringUtils;
import app.util.ClickUtils;
import app.util.IpUtils;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.json.EntityJsonParser;
import app.brand.list.ContactTipsDialog;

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
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.network.domain.bean.ServiceDetailBean;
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
 * Implements the adapter's listener, so row taps on detail, replies, praise and delete are handled
 * here. Views are injected by ViewUtils.inject in onCreate, so no field below can be used before
 * that call.
 */
public class ServiceDetailActivity extends BaseBDMDActivity implements ServiceDetailAdapter.OnItemActionListener {

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.detail_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.detail_comment_num)
    private TextView commentNumView;

    /**
     * Created in initData with an empty list; detail rows and reply rows are filled in later by
     * onResult through updateItems.
     */
    private ServiceDetailAdapter adapter;

    /**
     * The reply input panel. Its visibility is what the back-key handlers check to decide whether
     * back only closes the panel.
     */
    @ViewInject(R.id.reply_layout)
    private View replyLayout;
    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;
    /**
     * The reward panel. onKeyDown closes it on back when it is visible.
     */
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

    /**
     * Filled state of the favourite button. collectButton.isSelected() is the on-screen favourite
     * state that detailCollect reads and flips.
     */
    @ViewInject(R.id.detail_collect_img)
    private ImageView collectImg;
    @ViewInject(R.id.detail_collect)
    private FrameLayout collectButton;

    /**
     * Null until the ServiceDetailApi result arrives. Several click handlers return early while it
     * is null, and reply rows are not built until it is set, because they need its comment count.
     */
    private ServiceDetailBean detail;
    /**
     * Set when the reply list comes back before the detail; the detail handler then reloads the
     * replies and clears the flag.
     */
    private boolean repliesDeferred;
    /**
     * Entry id taken from the "id" intent extra. It keys every request and the local favourite
     * row.
     */
    private int contentId;

    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Ids of requests this screen has enqueued. Each id is the current time in milliseconds;
     * onResult ignores any result whose id is not listed and removes the id once it is handled.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();

    /**
     * First User row in the local database, or null when nobody is logged in. Reloaded by
     * refreshUserState after a login event.
     */
    private User currentUser = null;

    /**
     * Reply id whose praise waits for a login. Replayed by onMessage for code "1306".
     */
    private int pendingPraiseId;
    /**
     * Stored when a reply is tapped while logged out. onMessage passes it back to onReplyClick for
     * code "1305".
     */
    private ReplyListBean.DataBean pendingReplyTarget;//待回复的
    /**
     * Reply that the next post answers. It is set by onReplyClick and cleared by reply() after
     * use, so a later post from showReply is a top-level comment.
     */
    private ReplyListBean.DataBean replyTarget;

    private DbUtils dbUtils;

    /**
     * Registered for the pay-result broadcast in onCreate and unregistered in onDestroy, so both
     * calls must stay paired.
     */
    public WXPayEntryReceiver payReceiver;

    /**
     * Hides the panel, plays the slide-down animation and closes the keyboard for the input field.
     * hideAnim is built in initAnimations, which initData calls.
     */
    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnim);

        hideKeyboard(replyContent);
    }

    /**
     * Same as hideReplyBoard but for the reward panel. The keyboard is hidden using the panel
     * itself as the view.
     */
    private void hideRewardBoard() {
        rewardLayout.setVisibility(View.GONE);
        rewardLayout.startAnimation(hideAnim);

        hideKeyboard(rewardLayout);
    }

    /**
     * Reads the entry id, restores login and favourite state from the database, wires the adapter,
     * the reward amount check and the reply-panel dismiss handlers, then starts the detail and
     * reply requests. Needs dbUtils and the injected views, so onCreate calls it last.
     */
    private void initData() {
        if (getIntent() != null) {
            // A missing extra gives -1, which ends the screen below.
            contentId = getIntent().getIntExtra("id", -1);
        }
        if (contentId == -1) {
            finish();
            return;
        }

        try {
            // The favourite state is shown only for a logged-in user. The lookup matches dataId,
            // userId and dataType 8, the same three values detailCollect deletes by and
            // CollectCallback saves.
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", contentId)
                        .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 8));

                collectButton.setSelected(collect != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        rewardName.setText("示例平台");
        rewardUserHead.setImageResource(R.drawable.lianshang_img);

        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // An empty user id is passed when nobody is logged in; refreshUserState later calls
        // setUserId once a user is found.
        adapter = new ServiceDetailAdapter(this, new ArrayList<>(), currentUser != null ? currentUser.getUserid() : "");
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        rewardAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Enables the custom-amount pay button only for a value from 1 to 256 inclusive. An
            // empty field, or a single character that StringUtils.isNumeric rejects, disables it
            // without parsing. For example "0.5" and "300" disable it, while "12" enables it.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || (s.length() == 1 && !StringUtils.isNumeric(s.toString()))) {
                    rewardPayButton.setSelected(false);
                    rewardPayButton.setClickable(false);
                } else {
                    double amount = Double.parseDouble(s.toString().trim());
                    if (amount >= 1 && amount <= 256) {
                        rewardPayButton.setSelected(true);
                        rewardPayButton.setClickable(true);
                    } else {
                        rewardPayButton.setSelected(false);
                        rewardPayButton.setClickable(false);
                    }
                }
            }
        });

        // Back pressed while the reply field has focus closes the panel. Returning true consumes
        // the key only when the panel was open.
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
        // A tap on the panel's own area closes it.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                }
            }
        });

        // Detail and replies are requested together. Their results may arrive in either order,
        // which is why onResult defers the reply rows until the detail is known.
        loadDetail(contentId);
        loadReplies(contentId);

        initAnimations();
    }

    /**
     * Show slides the view up from one own-height below into place; hide slides it down by one own
     * height. Both take 300 ms and are shared by the reply and reward panels.
     */
    private void initAnimations() {
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        showAnim.setDuration(300);
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnim.setDuration(300);
    }

    /**
     * Listens for the pay-result action string. onReceive in WXPayEntryReceiver takes no action.
     */
    private void registerPayReceiver() {
        payReceiver = new WXPayEntryReceiver();
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        registerReceiver(payReceiver, filter);
    }

    /**
     * Called after a login event. It re-reads the user, refreshes the favourite button, and gives
     * the adapter the new user id. If no user is found, the old state is left as it is.
     */
    private void refreshUserState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", contentId)
                        .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 8));

                collectButton.setSelected(collect != null);

                adapter.setUserId(currentUser.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: listeners and the receiver are registered first, dbUtils is created before
     * ViewUtils.inject, and initData runs last because it uses both the database and the injected
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.service_detail_activity);

        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        registerPayReceiver();

        dbUtils = DbUtils.create(daoConfig);

        ViewUtils.inject(this);

        initData();
    }

    /**
     * Undoes the dispatcher listener, the pay receiver and the EventBus registration made in
     * onCreate. EventBus is checked first because unregistering an object that is not registered
     * is not allowed.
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
     * 121 is the request code used by onExpandReplies. Replies are reloaded whatever the result
     * code is, so deletes or posts made on the comment screen show up here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 121) {
            loadReplies(contentId);
        }
    }

    /**
     * Back closes the reply panel first, then the reward panel, and otherwise finishes the screen.
     * Back is always consumed, so the default handling never runs.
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
     * Runs on the main thread after a login. The event name is the code this screen passed to
     * NewLoginActivity as "from", which picks the action to resume: 1301 opens a new comment, 1302
     * toggles the favourite, 1305 replies to the saved reply, 1306 praises the saved id and 1307
     * shows the contact.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair pair) {
        if (pair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshUserState();
            // User state is refreshed first, so the resumed action sees a non-null currentUser.
            if ("1301".equals(pair.getName())) {//继续回复
                showReply(null);
            } else if ("1302".equals(pair.getName())) {
                detailCollect(collectButton);
            } else if ("1305".equals(pair.getName())) {
                onReplyClick(pendingReplyTarget);
            } else if ("1306".equals(pair.getName())) {
                onZanClick(pendingPraiseId);
            } else if ("1307".equals(pair.getName())) {
                onDetailClick();
            }
        }
    }

    /**
     * Both the cancel button and the panel's background close the reward panel.
     * ClickUtils.isFastClick drops taps that come too close together.
     */
    @OnClick({R.id.reward_cancle, R.id.reward_root_layout})
    public void rewardCancle(View v) {
        if (ClickUtils.isFastClick()) return;

        hideRewardBoard();
    }

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    /**
     * Each preset button maps to a fixed fee passed to requestReward. The custom button reads the
     * typed amount instead.
     */
    @OnClick({R.id.btn_reward_pay_two, R.id.btn_reward_pay_ifty, R.id.btn_reward_pay_radom,
            R.id.btn_reward_pay_five, R.id.btn_reward_pay_ten, R.id.btn_reward_pay_twenty, R.id.btn_reward_pay_hundred})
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
            case R.id.btn_reward_pay_ifty:
                requestReward(2800);
                break;
            case R.id.btn_reward_pay_twenty:
                requestReward(1000);
                break;
            case R.id.btn_reward_pay_hundred:
                requestReward(5000);
                break;
            case R.id.btn_reward_pay_radom:
                String userAmount = rewardAmountInput.getText().toString().trim();
                if (StringUtils.isEmpty(userAmount)) return;
                // The typed amount is scaled by 100 and truncated, so "3.5" gives 350 and "2.999"
                // gives 299.
                int fee = (int) (100 * Double.parseDouble(userAmount));
                requestReward(fee);
                break;
        }
    }

    /**
     * Posts a new comment, or a reply when replyTarget is set. The panel is only shown when
     * currentUser is non-null, so the user fields can be read here without a check.
     */
    @OnClick({R.id.reply_complete})
    public void reply(View v) {
        String content = replyContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(contentId));
        params.put("type", "96");
        params.put("userid", currentUser.getUserid());
        params.put("nickname", currentUser.getNetname());
        params.put("content", content);
        params.put("ip", "192.168.1.2");

        // replyId "0" marks a top-level comment. A reply sends the target's id, user id and name,
        // and the typed text as rcontent.
        if (replyTarget == null) {
            params.put("replyId", "0");
        } else {
            params.put("replyId", String.valueOf(replyTarget.getId()));
            params.put("ruserid", replyTarget.getUserid());
            params.put("rname", replyTarget.getName());
            params.put("rcontent", content);

            // Cleared before sending so the target applies to this post only.
            replyTarget = null;
        }

        // The result arrives in onResult under CommentAddApi, where success raises the comment
        // count and reloads the replies.
        postRequest(params);

        hideReplyBoard();
    }

    /**
     * Toggles the favourite for a logged-in user once the detail has loaded; without a user it
     * opens login with code 1302. Removing a favourite first reads the local row, to get the
     * server id sent as houseID, and then deletes that row. Adding one saves the local row only
     * when the server answers, in CollectCallback.
     */
    @OnClick({R.id.detail_collect})
    public void detailCollect(View v) {
        if (currentUser != null) {
            if (detail == null) return;
            try {
                LocalCollect collect = null;
                if (v.isSelected()) {
                    collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                            .where("dataId", "=", contentId)
                            .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 8));

                    dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", contentId)
                            .and("userId", "=", currentUser.getUserid()).and("dataType", "=", 8));
                }

                // The button flips at once, before the server answers, and is not reverted by
                // CollectCallback on failure.
                v.setSelected(!v.isSelected());

                HttpUtils requestUtils = new HttpUtils();

                RequestParams params = new RequestParams();
                if (collect != null) {
                    params.addBodyParameter("houseID", "" + collect.getCollectId());
                }
                params.addBodyParameter("contentID", "" + contentId);
                params.addBodyParameter("title", detail.getData().getShortName());
                // "1" is sent only when a local row was found, that is when removing a known
                // favourite; otherwise "0".
                params.addBodyParameter("action", collect != null ? "1" : "0");
                params.addBodyParameter("userId", currentUser.getUserid());
                params.addBodyParameter("type", "96");

                requestUtils.send(HttpRequest.HttpMethod.POST,
                        "http://newapi.sample.example/api/sample/house",
                        params,
                        new CollectCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1302"));
        }
    }

    /**
     * Only scrolls when the entry has comments. Stacking from the end and scrolling to the last
     * item brings the reply rows into view.
     */
    @OnClick(R.id.detail_comment)
    public void detailComment(View v) {
        if (detail == null) return;
        if (detail.getData().getCommentnum() > 0) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            manager.setStackFromEnd(true);
            recyclerView.setLayoutManager(manager);
            manager.scrollToPositionWithOffset(adapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }

    /**
     * Opens the share screen with a link built from the entry id, using the entry name as both
     * title and description. share() below does the same from the second share button.
     */
    @OnClick(R.id.detail_share)
    public void detailShare(View v) {
        if (detail == null) return;
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.sample.example/share/Server.aspx?id=" + detail.getData().getId());
        intent.putExtra("share_title", detail.getData().getName());
        intent.putExtra("share_des", detail.getData().getName());
        startActivity(intent);
    }

    @OnClick(R.id.share)
    public void share(View v) {
        if (detail == null) return;
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.sample.example/share/Server.aspx?id=" + detail.getData().getId());
        intent.putExtra("share_title", detail.getData().getName());
        intent.putExtra("share_des", detail.getData().getName());
        startActivity(intent);
    }

    /**
     * Opens an empty comment panel with a prompt hint for a logged-in user; otherwise starts login
     * with code 1301, which onMessage uses to reopen this panel.
     */
    @OnClick(R.id.detail_show_reply)
    public void showReply(View v) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");

            showReplyBoard();
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1301"));
        }
    }

    /**
     * Orders a WeChat Pay reward of the given fee for this entry. Non-positive fees are ignored. A
     * logged-out user is sent as empty payer fields. The loading indicator started here is
     * dismissed in both RewardCallback paths.
     */
    public void requestReward(int totalfee) {
        if (totalfee <= 0) return;

        try {
            showLoading();

            HttpUtils requestUtils = new HttpUtils();

            RequestParams params = new RequestParams();
            params.addBodyParameter("totalfee", "" + totalfee);
            params.addBodyParameter("trade_type", "APP");
            if (currentUser != null) {
                params.addBodyParameter("drawee", currentUser.getUserid());
                params.addBodyParameter("drawname", currentUser.getNetname());
            } else {
                params.addBodyParameter("drawee", "");
                params.addBodyParameter("drawname", "");
            }
            params.addBodyParameter("payee", "sample");//收款账号
            params.addBodyParameter("payname", "示例平台");//收款人
            params.addBodyParameter("objectId", contentId + "");
            params.addBodyParameter("cmtype", "0");

            requestUtils.send(HttpRequest.HttpMethod.POST,
                    "https://newapi.sample.example/api/sample/WXReward",
                    params,
                    new RewardCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a CommentAddApi request through the dispatcher. Its id is recorded so onResult will
     * accept its result.
     */
    private void postRequest(Map<String, String> params) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentAddApi.class);
        config.setParams(params);
        long timeoutId = System.currentTimeMillis();
        config.setRequestId(timeoutId);
        pendingRequestIds.add(timeoutId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Shows the contact dialog, using the phone field and falling back to tel when phone is empty.
     * Confirming opens the dialer with the number. It uses detail without a null check, so it must
     * only run after the detail has loaded.
     */
    @Override
    public void onDetailClick() {
        if (currentUser != null) {
            ContactTipsDialog
                    .newInstance(detail.getData().getContact(),
                            TextUtils.isEmpty(detail.getData().getPhone()) ? detail.getData().getTel() : detail.getData().getPhone(),
                            new ContactTipsDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(String phone) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show(getSupportFragmentManager(), "");
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1307"));
        }
    }

    /**
     * Requests the entry detail, sending an empty user id when logged out, and shows the loading
     * indicator, which onResult dismisses on any result.
     */
    private void loadDetail(int id) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(ServiceDetailApi.class);

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("userid", currentUser != null ? currentUser.getUserid() : "");
        config.setParams(params);

        long timeoutId = System.currentTimeMillis();
        config.setRequestId(timeoutId);
        pendingRequestIds.add(timeoutId);

        RequestDispatcher.getInstance().enqueue(config);

        showLoading();
    }

    /**
     * Requests only the first page of three replies. The full list is on CommentDetailActivity,
     * which onExpandReplies opens.
     */
    private void loadReplies(int id) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(ReplyListApi.class);

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("type", "96");
        params.put("pageSize", "3");
        params.put("pageNo", "1");
        config.setParams(params);

        long timeoutId = System.currentTimeMillis();
        config.setRequestId(timeoutId);
        pendingRequestIds.add(timeoutId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Shows the reward panel with the slide-up animation and gives it focus.
     */
    private void showRewardBoard() {
        rewardLayout.setVisibility(View.VISIBLE);
        rewardLayout.startAnimation(showAnim);

        rewardLayout.requestFocus();
    }

    /**
     * Registers with the WeChat SDK and sends a PayReq built from the order returned by the reward
     * request. It is called from the background runnable in RewardCallback.
     */
    private void startWxPay(WeixinPay pay) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");


        PayReq req = new PayReq();
        req.appId = pay.getAppid();
        req.partnerId = pay.getPartnerid();
        req.prepayId = pay.getPrepayid();
        req.packageValue = pay.get_package();
        req.nonceStr = pay.getNoncestr();
        req.timeStamp = pay.getTimestamp();
        req.sign = pay.getSign();

        wxApi.sendReq(req);
    }

    /**
     * Shows the reply panel, focuses the input and toggles the keyboard so typing can start at
     * once.
     */
    private void showReplyBoard() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnim);

        replyContent.requestFocus();

        toggleKeyboard(replyContent);
    }

    /**
     * Opens the full comment list for result code 121, passing the current count from detail, so
     * detail must be loaded.
     */
    @Override
    public void onExpandReplies() {
        Intent toReplyList = new Intent(getBaseContext(), CommentDetailActivity.class);
        toReplyList.putExtra("id", contentId);
        toReplyList.putExtra("type", 96);
        toReplyList.putExtra("total", detail.getData().getCommentnum());
        startActivityForResult(toReplyList, 121);
    }

    @Override
    public void onNewsClick(int id) {
        Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Deletes a top-level reply. The result is handled in onResult under CommentDelApi, which
     * lowers the count and reloads the replies.
     */
    @Override
    public void onDeleteReply(ReplyListBean.DataBean data) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);

        Map<String, String> params = new HashMap<>();
        params.put("id", data.getId() + "");
        params.put("userid", data.getUserid());
        config.setParams(params);

        long timeoutId = System.currentTimeMillis();
        config.setRequestId(timeoutId);
        pendingRequestIds.add(timeoutId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Same delete request as onDeleteReply, for a nested reply.
     */
    @Override
    public void onDeleteChildReply(ReplyListBean.DataBean.ChildReplyListBean data) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);

        Map<String, String> params = new HashMap<>();
        params.put("id", data.getId() + "");
        params.put("userid", data.getUserid());
        config.setParams(params);

        long timeoutId = System.currentTimeMillis();
        config.setRequestId(timeoutId);
        pendingRequestIds.add(timeoutId);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Sends a praise for a reply with no callback, so neither success nor failure is shown. When
     * the device IP is null an empty string is sent. Logged-out users are sent to login with code
     * 1306 after the id is saved.
     */
    @Override
    public void onZanClick(int id) {
        if (currentUser != null) {
            HttpUtils praiseReplyUtils = new HttpUtils();

            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", currentUser.getUserid());
            params.addBodyParameter("netname", currentUser.getNetname());
            params.addBodyParameter("id", id + "");
            params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
            params.addBodyParameter("device", "Android");
            params.addBodyParameter("type", "0");

            praiseReplyUtils.send(HttpRequest.HttpMethod.POST,
                    "http://newapi.sample.example/api/Sample/UpComment",
                    params, null);
        } else {
            pendingPraiseId = id;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1306"));
        }
    }

    /**
     * For a logged-in user it opens the panel with a hint naming the reply's author and sets
     * replyTarget for reply(). Otherwise it saves the reply and starts login with code 1305.
     */
    @Override
    public void onReplyClick(ReplyListBean.DataBean data) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("回复: " + data.getName());
            showReplyBoard();

            replyTarget = data;
        } else {
            pendingReplyTarget = data;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "1305"));
        }
    }

    /**
     * Receives dispatcher results, possibly on another thread, and applies them on the UI thread.
     * Loading is dismissed first for every result. A null result stops there, and every branch
     * drops results whose id is not in pendingRequestIds.
     */
    @Override
    public void onResult(final Class type, final long requestId, final Object result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();

                if (result == null) return;

                if (type == ServiceDetailApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);

                        detail = (ServiceDetailBean) result;

                        // A missing detail or code -1 closes the screen.
                        if (detail == null || detail.getCode() == -1) {
                            back(null);
                            return;
                        }

                        titleView.setText(detail.getData().getName());
                        commentNumView.setVisibility(View.VISIBLE);
                        commentNumView.setText(String.valueOf(detail.getData().getCommentnum()));

                        if (adapter != null) {
                            // The detail rows are applied with true as the second argument and the
                            // reply rows with false, so the two sets are kept apart in the
                            // adapter.
                            adapter.updateItems(ServiceDetailAdapter.createDetailItems(detail), true);
                        }

                        if (repliesDeferred) {
                            repliesDeferred = false;
                            loadReplies(contentId);
                        }
                    }
                } else if (type == ReplyListApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);

                        ReplyListBean replyListBean = (ReplyListBean) result;

                        // Reply rows need the comment count from detail, so a reply list that
                        // arrives first is dropped and fetched again once the detail is in.
                        if (detail == null) {
                            repliesDeferred = true;
                        } else if (adapter != null &&
                                replyListBean != null &&
                                replyListBean.getData() != null &&
                                replyListBean.getData().size() > 0) {

                            adapter.updateItems(ServiceDetailAdapter
                                            .createReplyItems(replyListBean, detail.getData().getCommentnum()),
                                    false);
                        }
                    }
                } else if (type == CommentAddApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);

                        CommonPostBean postBean = (CommonPostBean) result;
                        // For adding, code 0 means success. The count goes up by one before the
                        // reload, and the toast and scroll wait 1000 ms so the reloaded rows can
                        // arrive first.
                        if (postBean.getCode() == 0) {
                            detail.getData().setCommentnum(detail.getData().getCommentnum() + 1);
                            loadReplies(contentId);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("回复成功");
                                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                }
                            }, 1000);
                        } else {
                            showToast("回复失败");
                        }
                    }
                } else if (type == CommentDelApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);

                        CommonPostBean postBean = (CommonPostBean) result;
                        // For deleting, code 1 means success. The count goes down by one and the
                        // replies are reloaded.
                        if (postBean.getCode() == 1) {
                            detail.getData().setCommentnum(detail.getData().getCommentnum() - 1);
                            loadReplies(contentId);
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
     * Handles the favourite request. A server answer whose Msg is numeric means a favourite was
     * created: that number is saved as the local row's collect id with dataType 8. Any other Msg
     * is taken as a removal. Messages reach the UI through handler codes 4 and 5.
     */
    public class CollectCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, String s) {
            handler.obtainMessage(5, s).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {

            Log.i("info2", responseInfo.result);
            // Parsing and the database save run off the UI thread, so messages are posted to
            // handler instead of showing toasts here.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(jsonObject);
                        if ("".equals(errorMsg)) {
                            String houseID = jsonObject.getString("Msg");
                            if (StringUtils.isNumeric(houseID)) {//收藏成功
                                int id = Integer.parseInt(houseID);
                                dbUtils.save(new LocalCollect(id, contentId, 8, currentUser.getUserid()));
                                handler.obtainMessage(4, "收藏成功").sendToTarget();
                            } else {//取消收藏
                                handler.obtainMessage(4, "取消收藏").sendToTarget();
                            }
                        } else {
                            handler.obtainMessage(5, errorMsg).sendToTarget();
                        }
                    } catch (JSONException jsonException) {
                        handler.obtainMessage(5,
                                getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                        Log.i("info2", "123");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows toasts on the thread the handler was created with, for messages posted from background
     * callbacks. Codes 1, 4, 5 and 7 show the text passed in obj; 15 and 16 show fixed texts; any
     * other code is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast(msg.obj.toString());
                    break;
                case 7:
                case 4:
                case 5:
                    showToast(msg.obj.toString());
                    break;
                case 15:
                    showToast("查看联系人失败");
                    break;
                case 16:
                    showToast("非会员用户不可查看");
                    break;
                default:
            }
        }
    };

    /**
     * Handles the reward order request. On success it parses the pay order and starts WeChat Pay.
     * Server errors, parse errors and network failures are shown through handler code 7.
     */
    public class RewardCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, String s) {
            dismissLoading();

            handler.obtainMessage(7, s).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info2", responseInfo.result);
            dismissLoading();

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);

                        String errorMsg = EntityJsonParser.getErrorMessage(jsonObject);
                        if (StringUtils.isEmpty(errorMsg)) {
                            WeixinPay weixinPay = EntityJsonParser.parseWeixinPay(jsonObject);

                            startWxPay(weixinPay);
                        } else {
                            handler.obtainMessage(7, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(7,
                                getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Target of the pay-result broadcast registered in registerPayReceiver. onReceive takes no
     * action, so a payment result leads to no change on this screen.
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
