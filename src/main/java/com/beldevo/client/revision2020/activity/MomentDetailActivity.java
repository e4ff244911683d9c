/*
 * Shows one moment (a post) with its replies, and handles its like, collect, follow, share, reply,
 * delete and reward actions. Detail, reply-list, comment-add and comment-delete calls go through
 * the shared RequestDispatcher, and onResult matches the results back by request type and a stored
 * timestamp id. Delete, follow, collect and reward are sent directly with xUtils HttpUtils; their
 * callbacks parse the JSON in the background and post coded messages to a main-thread Handler for
 * toasts and UI changes. When the user is not logged in, an action opens the login screen with a
 * "from" code, and onMessage replays that action after the login event arrives.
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
import app.net.request.MomentDetailApi;
import app.net.request.ReplyListApi;
import app.ui.adapter.MomentDetailAdapter;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.util.ClickUtils;
import app.util.IpUtils;
import app.util.PrefUtils;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.entity.WeixinPay;
import com.beldevo.client.network.domain.bean.CommonPostBean;
import com.beldevo.client.network.domain.bean.MomentDetailBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.revision2020.entity.LocalGood;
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
 * Acts as the adapter's ReplyListener (reply, delete, zan, follow, load more) and as a
 * RequestDispatcher listener through onResult.
 */
public class MomentDetailActivity extends BaseBDMDActivity implements MomentDetailAdapter.ReplyListener{
    @ViewInject(R.id.detail_recycler) private RecyclerView commentRecycler;
    @ViewInject(R.id.detail_zan_num) private TextView zanNumView;
    @ViewInject(R.id.detail_comment_num) private TextView commentNumView;
    @ViewInject(R.id.detail_collect_img) private ImageView collectImage;
    @ViewInject(R.id.detail_zan_img) private ImageView zanImage;
    @ViewInject(R.id.reply_layout) private View replyLayout;
    @ViewInject(R.id.reply_content) private ListenerKeyBackEditText replyContent;
    @ViewInject(R.id.reward_layout) private ViewGroup rewardLayout;
    @ViewInject(R.id.et_reward_pay_radom) private EditText randomPayInput;
    @ViewInject(R.id.btn_reward_pay_radom) private Button randomPayButton;
    @ViewInject(R.id.reward_name) private TextView rewardName;
    @ViewInject(R.id.reward_user_head) private CircularImageView rewardUserHead;
    @ViewInject(R.id.detail_collect) private FrameLayout detailCollectView;
    @ViewInject(R.id.detail_zan) private FrameLayout detailZanView;

    /**
     * Created in initData with an empty list; onResult fills it by replacing the moment items and
     * then adding reply items.
     */
    private MomentDetailAdapter adapter;
    /**
     * Ids of requests this screen has enqueued and not yet handled. A result whose id is not in
     * this list is ignored, so results of the same API type that other screens requested are
     * skipped.
     */
    private List<Long> requestTimestamps = new ArrayList<Long>();
    /**
     * Taken from the "id" intent extra; -1 means the extra is absent and the screen closes at
     * once.
     */
    private int momentId;
    /**
     * Set by the detail result. The reply, comment-count, collect, share, follow and load-more
     * code all read it after the detail has loaded.
     */
    private MomentDetailBean momentDetail;
    private DbUtils dbUtils;
    /**
     * Reply the next submitted comment answers; null means a top-level comment. reply() clears it
     * after use.
     */
    private ReplyListBean.DataBean replyTarget;
    public WXPayEntryReceiver payResultReceiver;
    /**
     * First User row in the local database, or null when nobody is logged in. It is loaded in
     * initData and loaded again in refreshUserState after login.
     */
    private User currentUser = null;
    /**
     * Both animations are shared by the reply board and the reward board.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Comment id kept from onZan while the user logs in, so the like can be replayed for code
     * "306".
     */
    private int pendingRewardId;
    /**
     * Reply target kept from onReplyClick while the user logs in, replayed for code "305".
     */
    private ReplyListBean.DataBean pendingReplyTarget;

    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * thread's looper. This lets the HTTP callbacks' background runnables show toasts and change
     * views through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 13 and 14 come from DeleteMomentCallBack: failure, or success with the
                // parsed message.
                case 13:
                    showToast("删帖失败");
                    break;
                case 14:
                    // On success, other screens are told the moment list changed before this
                    // screen closes.
                    showToast("删帖成功");
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.MOMENTS_CHANGED));
                    finish();
                    break;
                // Codes 1 and 2 come from FollowUserCallBack; only success (2) tells the adapter
                // to show the followed state.
                case 1:
                    showToast(msg.obj.toString());
                    break;
                case 2:
                    showToast(msg.obj.toString());
                    if (adapter != null) {
                        adapter.showFollowed();
                    }
                    break;
                // Code 7 is a reward failure from RewardPayCallBack; 4 and 5 are collect outcomes
                // from CollectCallBack. Each shows the message carried in obj.
                case 7:
                case 4:
                case 5:
                    showToast(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must run after views are injected and dbUtils is created, since it reads both. It restores
     * the collect and like icons from local rows, sets up the list, the input listeners and the
     * animations, and starts the detail and reply requests.
     */
    private void initData() {
        if (getIntent() != null) {
            momentId = getIntent().getIntExtra("id", -1);
        }
        // getIntExtra returns -1 when "id" is missing, so a screen opened without a moment id
        // closes without making any request.
        if (momentId == -1) {
            finish();
            return;
        }

        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                // A local collect or like row keyed on moment id, user id and dataType 3 marks
                // this moment as already collected or liked by this user, which is shown as the
                // selected state.
                LocalCollect localCollect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", momentId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 3));
                collectImage.setSelected(localCollect != null);
                LocalGood localGood = dbUtils.findFirst(Selector.from(LocalGood.class).where("dataId", "=", momentId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 3));
                zanImage.setSelected(localGood != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        rewardName.setText("样例平台");
        rewardUserHead.setImageResource(R.drawable.lianshang_img);

        commentRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter gets the user id, or an empty string for a guest; refreshUserState updates
        // it after login.
        adapter = new MomentDetailAdapter(MomentDetailActivity.this, new ArrayList<>(), null != currentUser ? currentUser.getUserid() : "");
        adapter.setListener(this);
        commentRecycler.setAdapter(adapter);

        randomPayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Enables the custom reward button only for amounts from 1 to 256 inclusive. Example:
            // "0.5" and "300" leave it disabled, "256" and "12.5" enable it, and an empty field
            // disables it.
            @Override
            public void afterTextChanged(Editable s) {

                // A single non-numeric character is rejected before parsing. Longer text goes
                // straight to parseDouble.
                if (s.length() == 0 || (s.length() == 1 && !StringUtils.isNumeric(s.toString()))) {
                    randomPayButton.setSelected(false);
                    randomPayButton.setClickable(false);
                } else {
                    double money = Double.parseDouble(s.toString().trim());
                    if (money >= 1 && money <= 256) {
                        randomPayButton.setSelected(true);
                        randomPayButton.setClickable(true);
                    } else {
                        randomPayButton.setSelected(false);
                        randomPayButton.setClickable(false);
                    }
                }
            }
        });

        // Back pressed while the reply field has focus closes the board and consumes the key;
        // otherwise the key passes on.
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

        // A tap on the reply layout outside its child controls closes the board.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                }
            }
        });
        // Both requests go out at once. onResult tells them apart by type, so they may arrive in
        // either order.
        loadMomentDetail(momentId);
        loadReplies(momentId);
        initAnimations();
    }

    private void initAnimations() {
        // Slides a view up from one full own height below its place to its resting position over
        // 300 ms; the hide animation runs the same path in reverse.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideAnimation.setDuration(300);
    }

    private void registerPayReceiver() {
        payResultReceiver = new WXPayEntryReceiver();
        // The receiver listens for this action string; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * Makes the board visible before animating so the slide-in is drawn. It then focuses the input
     * and toggles the keyboard for it.
     */
    private void showReplyBoard() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    /**
     * Hides at once and runs the slide-out animation, then closes the keyboard that showReplyBoard
     * opened.
     */
    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    /**
     * The reward board has no text field focused, so no keyboard is opened; hideRewardBoard still
     * closes any keyboard left open by the custom amount field.
     */
    private void showRewardBoard() {
        rewardLayout.setVisibility(View.VISIBLE);
        rewardLayout.startAnimation(showAnimation);
        rewardLayout.requestFocus();
    }

    private void hideRewardBoard() {
        rewardLayout.setVisibility(View.GONE);
        rewardLayout.startAnimation(hideAnimation);
        hideKeyboard(rewardLayout);
    }

    /**
     * Runs after a login event. It repeats initData's database lookups for the new user and passes
     * the user id to the adapter so it can tell which replies belong to this user.
     */
    private void refreshUserState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect localCollect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", momentId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 3));
                collectImage.setSelected(localCollect != null);
                LocalGood localGood = dbUtils.findFirst(Selector.from(LocalGood.class).where("dataId", "=", momentId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 3));
                zanImage.setSelected(localGood != null);
                adapter.setUserId(currentUser.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued through the shared dispatcher with a millisecond timestamp as its id. onResult
     * handles the CommentAddApi result only while that id is still listed.
     */
    private void submitComment(Map<String, String> commentData) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentAddApi.class);
        requestConfig.setParams(commentData);
        // Two requests made in the same millisecond get the same id. The list keeps both entries,
        // and each matched result removes one, so both are still handled because the type is
        // checked as well.
        long requestTimestamp = System.currentTimeMillis();
        requestConfig.setRequestId(requestTimestamp);
        requestTimestamps.add(requestTimestamp);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Requires a logged-in user, since the user id is read directly. It is reached only from
     * onActivityResult when the share screen returns 155.
     */
    private void deleteMoment() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("quanziId", "" + momentId);
        requestParams.addBodyParameter("userid", currentUser.getUserid());
        httpUtils.send(HttpMethod.POST,
                "http://newapi.sample.example/api/app/SsQuanziDel",
                requestParams, new DeleteMomentCallBack());
    }

    /**
     * Sends an empty userid for a guest. showLoading here is undone by the dismissLoading at the
     * start of onResult.
     */
    private void loadMomentDetail(int quanziId) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(MomentDetailApi.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(quanziId));
        params.put("userid", currentUser != null ? currentUser.getUserid() : "");
        requestConfig.setParams(params);
        long requestTimestamp = System.currentTimeMillis();
        requestConfig.setRequestId(requestTimestamp);
        requestTimestamps.add(requestTimestamp);
        RequestDispatcher.getInstance().enqueue(requestConfig);
        showLoading();
    }

    /**
     * Asks for the first page of three replies of type 28. The full list is shown by
     * CommentDetailActivity through onLoadMore.
     */
    private void loadReplies(final int quanziId) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(ReplyListApi.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(quanziId));
        params.put("type", "28");
        params.put("pageSize", "3");
        params.put("pageNo", "1");
        requestConfig.setParams(params);
        long requestTimestamp = System.currentTimeMillis();
        requestConfig.setRequestId(requestTimestamp);
        requestTimestamps.add(requestTimestamp);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Hands the prepay data from the reward server response to the WeChat SDK, which opens the
     * WeChat payment. It is called from the background runnable in RewardPayCallBack.
     */
    private void sendWxPay(WeixinPay weixinPay) {
        // 将该app注册到微信
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Every PayReq field is copied unchanged from the server's parsed WeixinPay, including the
        // signature, so the request matches what the server signed.
        PayReq request = new PayReq();
        request.appId = weixinPay.getAppid();
        request.partnerId = weixinPay.getPartnerid();
        request.prepayId = weixinPay.getPrepayid();
        request.packageValue = weixinPay.get_package();
        request.nonceStr = weixinPay.getNoncestr();
        request.timeStamp = weixinPay.getTimestamp();
        request.sign = weixinPay.getSign();

        wxapi.sendReq(request);
    }

    /**
     * The dispatcher calls this for every registered listener's requests. Each branch acts only
     * when both the API type matches and the timestamp is one this screen enqueued.
     */
    @Override
    public void onResult(final Class type, final long timestamp, final Object result) {
        // All handling is posted to the UI thread because it updates views and the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called for every result, even ones ignored below, which also clears the loading
                // shown by loadMomentDetail.
                dismissLoading();
                if (type == MomentDetailApi.class && requestTimestamps.contains(timestamp)) {
                    // Boxing with Long.valueOf makes this call List.remove(Object), which removes
                    // the element, not the element at an index.
                    requestTimestamps.remove(Long.valueOf(timestamp));
                    // With no detail, or a response code of -1, the screen closes through back(),
                    // which also clears the adapter's web content.
                    if (result == null) {
                        back(null);
                        return;
                    }
                    momentDetail = (MomentDetailBean) result;

                    if (momentDetail == null || momentDetail.getCode() == -1) {
                        back(null);
                        return;
                    }

                    // The like and comment counts shown in the bottom bar come from the detail.
                    // detailZan later parses the like count back from this text.
                    zanNumView.setText(String.valueOf(momentDetail.getEntityObject().getZannum()));
                    commentNumView.setVisibility(View.VISIBLE);
                    commentNumView.setText(String.valueOf(momentDetail.getEntityObject().getCommentnum()));
                    if (adapter != null) {
                        // The true flag goes with the moment items and false with the reply items
                        // below; the two calls together make up the list.
                        adapter.updateItems(MomentDetailAdapter.buildMomentItems(momentDetail), true);
                    }
                } else if (type == ReplyListApi.class && requestTimestamps.contains(timestamp)) {
                    requestTimestamps.remove(Long.valueOf(timestamp));
                    if (result == null) {
                        return;
                    }
                    ReplyListBean replyListBean = (ReplyListBean) result;
                    if (adapter != null && replyListBean != null && replyListBean.getData() != null && replyListBean.getData().size() > 0) {
                        // The total comment count from the loaded detail is passed so the adapter
                        // can show how many replies exist beyond the three loaded here.
                        adapter.updateItems(MomentDetailAdapter.buildReplyItems(replyListBean, momentDetail.getEntityObject().getCommentnum()), false);
                    }
                } else if (type == CommentAddApi.class && requestTimestamps.contains(timestamp)) {
                    requestTimestamps.remove(Long.valueOf(timestamp));
                    if (result == null) {
                        return;
                    }
                    CommonPostBean postBean = (CommonPostBean) result;
                    // The add API reports success as code 0, while the delete API below uses code
                    // 1.
                    if (postBean.getCode() == 0) {
                        // Updates the local count before reloading so buildReplyItems gets the new
                        // total. Example: 4 comments become 5, then page 1 is requested again.
                        momentDetail.getEntityObject().setCommentnum(momentDetail.getEntityObject().getCommentnum() + 1);
                        loadReplies(momentId);
                        // The toast and scroll to the last item wait 1000 ms, giving the reply
                        // reload started just before time to return first.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                showToast("回复成功");
                                commentRecycler.smoothScrollToPosition(adapter.getItemCount() - 1);
                            }
                        }, 1000);
                    } else {
                        showToast("回复失败");
                    }
                } else if (type == CommentDelApi.class && requestTimestamps.contains(timestamp)) {
                    requestTimestamps.remove(Long.valueOf(timestamp));
                    if (result == null) {
                        return;
                    }
                    CommonPostBean postBean = (CommonPostBean) result;
                    if (postBean.getCode() == 1) {
                        // Decrements the local count, then reloads page 1, so a removed reply
                        // vanishes and the total drops by one.
                        momentDetail.getEntityObject().setCommentnum(momentDetail.getEntityObject().getCommentnum() - 1);
                        loadReplies(momentId);
                        showToast("删除成功");
                    } else {
                        showToast("删除失败");
                    }
                }
            }
        });
    }

    /**
     * Delete requests carry the reply id and that reply's own user id. onResult's CommentDelApi
     * branch handles both this and onChildReplyDelete.
     */
    @Override
    public void onReplyDelete(ReplyListBean.DataBean bean) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + bean.getId());
        params.put("userid", bean.getUserid());
        requestConfig.setParams(params);
        long requestTimestamp = System.currentTimeMillis();
        requestConfig.setRequestId(requestTimestamp);
        requestTimestamps.add(requestTimestamp);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Same request as onReplyDelete, built from a child reply's id and user id.
     */
    @Override
    public void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean bean) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(CommentDelApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + bean.getId());
        params.put("userid", bean.getUserid());
        requestConfig.setParams(params);
        long requestTimestamp = System.currentTimeMillis();
        requestConfig.setRequestId(requestTimestamp);
        requestTimestamps.add(requestTimestamp);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    /**
     * Clears the adapter's web content before finishing; onKeyDown and the failed detail load also
     * close the screen through here.
     */
    @OnClick(R.id.back)
    public void back(View v) {
        if (null != adapter) {
            adapter.clearWebContent();
        }
        finish();
    }

    /**
     * Preset buttons send fixed integer totals. The custom button converts the typed amount by
     * multiplying by 100 and truncating, so "12.5" becomes 1250.
     */
    @OnClick({R.id.btn_reward_pay_two, R.id.btn_reward_pay_five, R.id.btn_reward_pay_ten, R.id.btn_reward_pay_twenty, R.id.btn_reward_pay_ifty, R.id.btn_reward_pay_hundred, R.id.btn_reward_pay_radom})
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
            case R.id.btn_reward_pay_radom:
                String moneyInput = randomPayInput.getText().toString().trim();
                // The button is only clickable for amounts from 1 to 256, but an empty field is
                // still checked here before parsing.
                if (StringUtils.isEmpty(moneyInput))
                    return;
                requestReward((int) (Double.parseDouble(moneyInput) * 100));
                break;
            default:
                break;
        }
    }

    /**
     * Totals of zero or less are dropped. A guest pays with empty payer fields. The loading shown
     * here is dismissed in RewardPayCallBack on both failure and success.
     */
    public void requestReward(int money) {
        if (money <= 0)
            return;
        try {
            showLoading();

            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("totalfee", "" + money);
            requestParams.addBodyParameter("trade_type", "APP");
            if (currentUser != null) {
                requestParams.addBodyParameter("drawee", currentUser.getUserid());
                requestParams.addBodyParameter("drawname", currentUser.getNetname());
            } else {
                requestParams.addBodyParameter("drawee", "");
                requestParams.addBodyParameter("drawname", "");
            }
            requestParams.addBodyParameter("payee", "beldevo");
            requestParams.addBodyParameter("payname", "样例平台");
            requestParams.addBodyParameter("objectId", "" + momentId);
            requestParams.addBodyParameter("cmtype", "0");

            // The reply goes to RewardPayCallBack, which on success passes the parsed prepay data
            // to sendWxPay.
            httpUtils.send(HttpMethod.POST,
                    "https://newapi.sample.example/api/app/WXReward",
                    requestParams, new RewardPayCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点赞
    @Override
    public void onZan(int commentId) {
        // Likes a reply for a logged-in user with no callback, so nothing about the outcome
        // reaches the screen. A guest is sent to login with code "306", and the comment id is kept
        // for the replay.
        if (currentUser != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams infoParams = new RequestParams();
            infoParams.addBodyParameter("userid", currentUser.getUserid());
            infoParams.addBodyParameter("netname", currentUser.getNetname());
            infoParams.addBodyParameter("id", "" + commentId);
            // IpUtils is called twice: once to test for null and once to use the value, with an
            // empty string in its place when it returns null.
            infoParams.addBodyParameter("ip", IpUtils.getIpAddress(MomentDetailActivity.this) != null ? IpUtils.getIpAddress(MomentDetailActivity.this) : "");
            infoParams.addBodyParameter("device", "Android");
            infoParams.addBodyParameter("type", "0");

            httpUtils.send(HttpMethod.POST,
                    "http://newapi.sample.example/api/app/UpComment",
                    infoParams, null);
        } else {
            pendingRewardId = commentId;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "306"));
        }
    }

    //回复
    @Override
    public void onReplyClick(ReplyListBean.DataBean bean) {
        // Sets the target only after the board opens, so reply() sends the next text as an answer
        // to this bean. A guest's target is kept in pendingReplyTarget and replayed for code
        // "305".
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("回复: " + bean.getName());
            showReplyBoard();
            replyTarget = bean;
        } else {
            pendingReplyTarget = bean;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "305"));
        }
    }

    /**
     * Toggles collect. When already collected, the local row is read to get its server collect id,
     * deleted, and sent with action "1". Otherwise action "0" is sent, and CollectCallBack saves
     * the id the server returns.
     */
    @OnClick(R.id.detail_collect)
    public void detailCollect(View v) {
        if (currentUser == null) {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "302"));
            return;
        }

        LocalCollect selectedCollect = null;
        try {
            // The view's selected state is the collect state; initData sets it from the local
            // LocalCollect row.
            if (v.isSelected()) {
                selectedCollect = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", momentId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 3));
                dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", momentId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 3));
            }
            // The icon flips before the server answers, and a failure does not flip it back.
            v.setSelected(!v.isSelected());
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            // houseID is sent only when a local collect row exists, that is only for the uncollect
            // action.
            if (null != selectedCollect)
                requestParams.addBodyParameter("houseID", "" + selectedCollect.getCollectId());
            requestParams.addBodyParameter("contentID", "" + momentId);
            requestParams.addBodyParameter("title", momentDetail.getEntityObject().getTitle());
            requestParams.addBodyParameter("action", null != selectedCollect ? "1" : "0");
            requestParams.addBodyParameter("userId", currentUser.getUserid());
            requestParams.addBodyParameter("type", "28");
            httpUtils.send(HttpMethod.POST,
                    "http://newapi.sample.example/api/app/house",
                    requestParams, new CollectCallBack());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does anything only when the moment has comments. It turns on stack-from-end and scrolls to
     * the adapter's last item.
     */
    @OnClick(R.id.detail_comment)
    public void detailComment(View v) {
        if (momentDetail.getEntityObject().getCommentnum() > 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) commentRecycler.getLayoutManager();
            linearLayoutManager.setStackFromEnd(true);
            commentRecycler.setLayoutManager(linearLayoutManager);
            ((LinearLayoutManager) commentRecycler.getLayoutManager()).scrollToPositionWithOffset(adapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }

    /**
     * Opens the share screen. is_moment is true when a logged-in user wrote the moment or their id
     * is found by substring test in the stored "admin_users" string. Request code 154 lets
     * onActivityResult delete the moment when the share screen returns 155.
     */
    @OnClick(R.id.detail_share)
    public void detailShare(View v) {
        Intent intent2 = new Intent(getBaseContext(), ShareActivity.class);
        intent2.putExtra("share_url", "http://m.sample.example/share/Circle.aspx?id=" + momentDetail.getEntityObject().getId());
        intent2.putExtra("share_title", momentDetail.getEntityObject().getTitle());
        intent2.putExtra("share_des", "样例平台的这篇动态已经引发热烈讨论，赶快来看看吧");
        intent2.putExtra("is_moment", null != currentUser && (momentDetail.getEntityObject().getUserid().equals(currentUser.getUserid())
                || PrefUtils.getString(getBaseContext(), "admin_users", "").contains(currentUser.getUserid())));
        startActivityForResult(intent2, 154);
    }

    /**
     * Likes the moment once. If either the like button or its icon is already selected, nothing
     * happens; otherwise a local LocalGood row is saved, the count is raised by one, and the
     * server is told without a callback.
     */
    @OnClick(R.id.detail_zan)
    public void detailZan(View v) {
        if (currentUser != null) {
            try {
                // The count is parsed from the text that onResult set from the detail, for example
                // "12" is shown as "13".
                int zanNumber = Integer.parseInt(zanNumView.getText().toString());
                if (v.isSelected() || zanImage.isSelected()) {
                    return;
                }
                // The local row is what initData and refreshUserState use to show the liked state
                // on a later visit.
                dbUtils.save(new LocalGood(momentId, 3, currentUser.getUserid()));
                zanNumView.setText(String.valueOf(zanNumber + 1));
                v.setSelected(!v.isSelected());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("quanziId", "" + momentId);
                requestParams.addBodyParameter("userid", currentUser.getUserid());
                httpUtils.send(HttpMethod.POST,
                        "http://newapi.sample.example/api/app/SsQuanziZan",
                        requestParams, null);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "303"));
        }
    }

    /**
     * Opens the full comment list with the moment id, type 28 and the current total.
     * onActivityResult reloads the first reply page when it returns with code 121.
     */
    @Override
    public void onLoadMore() {
        Intent intent = new Intent(getBaseContext(), CommentDetailActivity.class);
        intent.putExtra("id", momentId);
        intent.putExtra("type", 28);
        intent.putExtra("total", momentDetail.getEntityObject().getCommentnum());
        startActivityForResult(intent, 121);
    }

    //关注
    @Override
    public void onFollow() {
        // Follows the moment's author. An empty author id stops the request with a toast. A guest
        // goes to login with code "304".
        if (currentUser != null) {
            if (TextUtils.isEmpty(momentDetail.getEntityObject().getUserid())) {
                showToast("未知作者");
                return;
            }
            HttpUtils httpUtils = new HttpUtils();
            // Cache expiry 0 and no cookie store for this request, so the follow call is not
            // answered from the HTTP cache.
            httpUtils.configCurrentHttpCacheExpiry(0);
            httpUtils.configCookieStore(null);
            RequestParams infoParams = new RequestParams();
            infoParams.addBodyParameter("status", "0");
            infoParams.addBodyParameter("userid", "" + currentUser.getUserid());
            infoParams.addBodyParameter("followuserid", "" + momentDetail.getEntityObject().getUserid());
            httpUtils.send(HttpMethod.POST,
                    "http://newapi.sample.example/api/app/ssUserFollow",
                    infoParams, new FollowUserCallBack());
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "304"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only the share screen's result 155 for request 154 deletes the moment. A return from the
        // comment list (121) reloads replies whatever its result code.
        if (requestCode == 154 && resultCode == 155) {
            deleteMoment();
        } else if (requestCode == 121) {
            loadReplies(momentId);
        }
    }

    /**
     * Order matters: the listeners and receiver are registered before initData enqueues requests
     * so their results reach onResult. dbUtils is created and views are injected before initData
     * reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_detail_activity);
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        registerPayReceiver();
        dbUtils = DbUtils.create(daoConfig);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each registration made in onCreate is undone here: the dispatcher listener, the pay
        // receiver and the EventBus subscription.
        RequestDispatcher.getInstance().removeListener(this);
        unregisterReceiver(payResultReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Back first closes the reply board, then the reward board, and only then leaves through
     * back(). The key is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                } else if (rewardLayout.getVisibility() == View.VISIBLE) {
                    hideRewardBoard();
                } else {
                    back(null);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread. After USER_LOGGED_IN the user state is reloaded, then the
     * action whose "from" code the login screen was opened with is replayed: 301 reply, 302
     * collect, 303 like, 304 follow, 305 reply to a kept target, 306 like a kept comment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair idNamePair) {
        if (idNamePair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshUserState();
            if ("301".equals(idNamePair.getName())) {
                showReply(null);
            } else if ("302".equals(idNamePair.getName())) {
                // The injected views are passed so the replayed handlers see the same selected
                // state as a real click.
                detailCollect(detailCollectView);
            } else if ("303".equals(idNamePair.getName())) {
                detailZan(detailZanView);
            } else if ("304".equals(idNamePair.getName())) {
                onFollow();
            } else if ("305".equals(idNamePair.getName())) {
                onReplyClick(pendingReplyTarget);
            } else if ("306".equals(idNamePair.getName())) {
                onZan(pendingRewardId);
            }
        }
    }

    /**
     * Pause, resume and stop are forwarded to the adapter, which holds the moment's web content.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null){
            adapter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(adapter != null){
            adapter.stopWebLoading();
        }
    }

    /**
     * Sends the typed text as a comment. Requires currentUser, which holds because the board only
     * opens for a logged-in user. Empty text is refused with a toast.
     */
    @OnClick(R.id.reply)
    public void reply(View v) {
        String content = replyContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }

        Map<String, String> commentData = new HashMap<>();
        commentData.put("id", String.valueOf(momentId));
        commentData.put("type", String.valueOf(28));
        commentData.put("userid", currentUser.getUserid());
        commentData.put("nickname", currentUser.getNetname());
        commentData.put("content", content);
        commentData.put("ip", "192.168.1.2");

        // replyId "0" marks a top-level comment. A reply also carries the target's id, user id and
        // name, and the target is cleared so the next comment is top-level again.
        if (replyTarget == null) {
            commentData.put("replyId", "0");
        } else {
            commentData.put("replyId", String.valueOf(replyTarget.getId()));
            commentData.put("ruserid", replyTarget.getUserid());
            commentData.put("rname", replyTarget.getName());
            commentData.put("rcontent", content);
            replyTarget = null;
        }
        // The board closes right after queueing. Success or failure is reported by onResult's
        // CommentAddApi branch.
        submitComment(commentData);
        hideReplyBoard();
    }

    @OnClick({R.id.reward_div, R.id.reward_cancel})
    public void rewardCancle(View v) {
        // A fast repeat click is ignored so a double tap doesn't run the hide animation twice.
        if (ClickUtils.isFastClick())
            return;
        hideRewardBoard();
    }

    /**
     * Same share screen and request code 154 as detailShare, for the other share button.
     */
    @OnClick(R.id.share)
    public void share(View v) {
        Intent intent2 = new Intent(getBaseContext(), ShareActivity.class);
        intent2.putExtra("share_url", "http://m.sample.example/share/Circle.aspx?id=" + momentDetail.getEntityObject().getId());
        intent2.putExtra("share_title", momentDetail.getEntityObject().getTitle());
        intent2.putExtra("share_des", "样例平台的这篇动态已经引发热烈讨论，赶快来看看吧");
        intent2.putExtra("is_moment", null != currentUser && (momentDetail.getEntityObject().getUserid().equals(currentUser.getUserid())
                || PrefUtils.getString(getBaseContext(), "admin_users", "").contains(currentUser.getUserid())));
        startActivityForResult(intent2, 154);
    }

    /**
     * Opens a top-level reply board, since replyTarget stays null unless onReplyClick set it. A
     * guest is sent to login with code "301", replayed by onMessage with a null view.
     */
    @OnClick(R.id.detail_reply)
    public void showReply(View v) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyBoard();
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "301"));
        }
    }

    /**
     * Failure and any error message in the response post code 13. An empty error message means
     * success and posts code 14 with the response message. A JSON parse error posts 13 with a
     * generic string.
     */
    public class DeleteMomentCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            handler.obtainMessage(13, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject response = new JSONObject(arg0.result);
                        String message = EntityJsonParser.getErrorMessage(response);
                        // The empty string from getErrorMessage marks success here; the same test
                        // is used by the follow and collect callbacks.
                        if ("".equals(message)) {
                            message = EntityJsonParser.getMsg(response);
                            handler.obtainMessage(14, message).sendToTarget();
                        } else {
                            handler.obtainMessage(13, message).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(
                                13,
                                getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Same parsing as DeleteMomentCallBack, with code 2 for success and 1 for any failure.
     */
    public class FollowUserCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            handler.obtainMessage(1, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject response = new JSONObject(arg0.result);
                        String message = EntityJsonParser.getErrorMessage(response);
                        if ("".equals(message)) {
                            message = EntityJsonParser.getMsg(response);
                            handler.obtainMessage(2, message).sendToTarget();
                        } else {
                            handler.obtainMessage(1, message).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(
                                1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Handles both collect and uncollect. A numeric "Msg" is read as the new server collect id and
     * saved locally as a LocalCollect row, which a later uncollect sends back as houseID. A
     * non-numeric "Msg" is taken as a successful uncollect.
     */
    public class CollectCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            handler.obtainMessage(5, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            Log.i("info2", arg0.result);
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        String title = "";
                        JSONObject response = new JSONObject(arg0.result);
                        String message = EntityJsonParser.getErrorMessage(response);
                        if ("".equals(message)) {
                            message = response.getString("Msg");
                            // Example: "Msg" of "8123" saves LocalCollect with id 8123 for this
                            // moment and user and shows "收藏成功"; any non-numeric text shows "取消收藏".
                            if (StringUtils.isNumeric(message)) {
                                int houseID = Integer.parseInt(message);
                                dbUtils.save(new LocalCollect(houseID, momentId, 3, currentUser.getUserid()));
                                title = "收藏成功";
                                handler.obtainMessage(4, title).sendToTarget();
                            } else {
                                title = "取消收藏";
                                handler.obtainMessage(4, title).sendToTarget();
                            }
                        } else {
                            title = message;
                            handler.obtainMessage(5, title).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(
                                5,
                                getResources().getString(
                                        R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                    }
                }
            });
        }
    }

    /**
     * Dismisses the loading from requestReward on both outcomes. An empty error message means the
     * response holds prepay data, which is parsed and handed to sendWxPay; otherwise code 7 shows
     * the error.
     */
    public class RewardPayCallBack extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            dismissLoading();
            handler.obtainMessage(7, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            dismissLoading();
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject response = new JSONObject(arg0.result);
                        String message = EntityJsonParser.getErrorMessage(response);
                        if (StringUtils.isEmpty(message)) {
                            WeixinPay weixinPay = EntityJsonParser.parseWeixinPay(response);
                            sendWxPay(weixinPay);
                        } else {
                            handler.obtainMessage(7, message).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(
                                7,
                                getResources().getString(
                                        R.string.parse_json_error))
                                .sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * One instance is registered for the pay-result action in registerPayReceiver and unregistered
     * in onDestroy.
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
