/*
 * Shows one article, chosen by the "id" intent extra, with its like, collect, comment, follow,
 * share and tip controls. initViews reads the stored user and the like and collect state from the
 * local database, builds the adapter, and enqueues the detail and reply-list requests through
 * RequestDispatcher. onResult matches each response by type and by an id kept in requestIds.
 * Collect, like, follow and comment-like calls go straight through HttpUtils, and their callbacks
 * post toast codes to messageHandler. A logged-out action opens NewLoginActivity with a "from"
 * code, and onMessage replays that action when the login event brings the code back.
 */
package com.beldevo.client.revision2020.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.annotation.NonNull;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.request.ArticleDetailApi;
import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.ReplyListApi;
import app.ui.adapter.ArticleDetailAdapter;
import app.util.ClickUtils;
import app.util.IpUtils;
import app.util.PrefUtils;
import app.util.StringUtils;
import app.net.task.RequestConfig;
import app.download.RequestDispatcher;
import app.json.EntityJsonParser;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.api.VipApi;
import org.greenrobot.eventbus.EventBus;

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
import com.beldevo.client.activity.AuthorDetailActivity;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.entity.User;
import com.beldevo.client.entity.WeixinPay;
import com.beldevo.client.network.domain.bean.ArticleDetailBean;
import com.beldevo.client.network.domain.bean.CommonPostBean;
import com.beldevo.client.network.domain.bean.ReplyListBean;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.revision2020.entity.LocalGood;
import com.beldevo.client.view.ListenerKeyBackEditText;
import com.beldevo.client.vip.http.bean.VipUserCheckLoginStatusBean;
import com.beldevo.client.vip.ui.activity.BeldevoVipActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter's rows call back into this activity through ArticleActionListener for author, tip,
 * reply, delete, like, follow and search clicks. onResult receives the dispatcher's responses once
 * onCreate has added this activity as a listener.
 */
public class ArticleDetailActivity extends BaseBDMDActivity implements ArticleDetailAdapter.ArticleActionListener {

    // Views
    @ViewInject(R.id.detail_recycler)
    private RecyclerView recyclerView;
    /**
     * Holds the like count as plain digits, because detailZan parses this text back into an int
     * before it adds one.
     */
    @ViewInject(R.id.detail_zan_num)
    private TextView zanNumView;
    /**
     * Hidden when the article has zero replies and shown with the count otherwise.
     */
    @ViewInject(R.id.detail_comment_num)
    private TextView commentNumView;
    @ViewInject(R.id.detail_collect_img)
    private ImageView collectImage;
    /**
     * Its selected state comes from a stored LocalGood row. detailZan checks it as well as the
     * clicked layout, so a like recorded in an earlier visit is not sent again.
     */
    @ViewInject(R.id.detail_zan_img)
    private ImageView zanImage;
    @ViewInject(R.id.reply_layout)
    private View replyLayout;
    /**
     * Its back-key listener, set in initViews, closes the reply panel before the activity sees the
     * key.
     */
    @ViewInject(R.id.reply_content)
    private ListenerKeyBackEditText replyContent;
    @ViewInject(R.id.reward_layout)
    private ViewGroup rewardLayout;
    /**
     * The custom tip amount is typed here as a decimal and multiplied by 100 in btnReward, so
     * "2.5" is sent as fee 250.
     */
    @ViewInject(R.id.et_reward_pay_radom)
    private EditText rewardRandomEdit;
    /**
     * The watcher in initViews enables this button only when the typed text parses to a value from
     * 1 to 256.
     */
    @ViewInject(R.id.btn_reward_pay_radom)
    private Button rewardConfirmButton;
    @ViewInject(R.id.reward_name)
    private TextView rewardName;
    @ViewInject(R.id.reward_user_head)
    private CircularImageView rewardUserHead;
    /**
     * Its selected state means "collected". onMessage passes this view to detailCollect to replay
     * a collect after login.
     */
    @ViewInject(R.id.detail_collect)
    private FrameLayout collectLayout;
    /**
     * onMessage passes this view to detailZan to replay a like after login.
     */
    @ViewInject(R.id.detail_zan)
    private FrameLayout zanLayout;

    // recycler view
    private ArticleDetailAdapter replyAdapter;
    /**
     * Created in onCreate before initViews runs, which reads the User, LocalCollect and LocalGood
     * tables through it.
     */
    private DbUtils dbUtils;
    /**
     * Set to -1 when the intent has no "id" extra, and initViews then finishes the activity.
     */
    private int articleId;
    /**
     * Both animations are built at the end of initViews, and the panel show and hide methods start
     * them.
     */
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Ids of the requests this activity enqueued. onResult acts on a result only if its id is in
     * this list, then removes one copy. Ids are System.currentTimeMillis(), so two requests in the
     * same millisecond get equal ids. The list then holds the value twice, and each matching
     * result removes one copy.
     */
    private List<Long> requestIds = new ArrayList<>();
    /**
     * The comment being answered. Null makes reply send a top-level comment with replyId "0", and
     * reply clears it after each send.
     */
    private ReplyListBean.DataBean replyTarget;
    /**
     * Request code for CommentDetailActivity. onActivityResult reloads the reply list for it
     * whatever the result code is.
     */
    private static final int REQUEST_COMMENT_LIST = 121;
    /**
     * The first stored User row, or null when nobody is logged in. refreshUserState reloads it
     * after a login event.
     */
    private User currentUser = null;
    /**
     * Set when the ArticleDetailApi result arrives. share, collect, comment, follow and the
     * reply-list handler dereference it, so they assume the detail has loaded.
     */
    private ArticleDetailBean articleBean;
    /**
     * Holds the comment id from onZanClick while logged out, so that onMessage can replay the
     * comment like for login code "106".
     */
    private int pendingRewardId;
    /**
     * Holds the comment from onReplyClick while logged out, so that onMessage can reopen the reply
     * for login code "105".
     */
    private ReplyListBean.DataBean pendingReplyTarget;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public WXPayEntryReceiver payResultReceiver;
    /**
     * Background runnables in the callbacks post here so toasts run on the thread that built the
     * activity. Codes 1 and 2 come from following and 4 and 5 from collecting. Code 7 comes from
     * tipping. Every listed code toasts msg.obj, and code 2 also marks the author as followed in
     * the adapter.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast(msg.obj.toString());
                    break;
                case 2:
                    showToast(msg.obj.toString());
                    if (replyAdapter != null) {
                        replyAdapter.markFollowed();
                    }
                    break;
                case 4:
                case 5:
                case 7:
                    // 打赏
                    showToast(msg.obj.toString());
                    break;
                default:
                    break;
            }

        }

    }
            ;
    /**
     * Receives the VIP login-status result on the main looper. The bean code 0 means the account
     * is logged in on another device, so the code posts a logout event, opens the login screen and
     * finishes.
     */
    private Handler loginHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                if (msg.obj instanceof VipUserCheckLoginStatusBean) {
                    VipUserCheckLoginStatusBean bean = (VipUserCheckLoginStatusBean) msg.obj;
                    Log.i("info2", bean.toString());
                    // code == 0 是异地登录提示
                    if (bean.getCode() == 0) {
                        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.LOGOUT_REQUESTED));
                        showToast("当前账号在其他设备上登录,请重新登录");
                        startActivity(new Intent(getBaseContext(), NewLoginActivity.class));
                        ArticleDetailActivity.this.finish();
                    }
                }
            }
        }

        ;
    };

    /**
     * Clears the adapter's web content before finishing. onKeyDown calls it with a null view,
     * which this method does not read.
     */
    @OnClick(R.id.back)
    public void back(View view) {
        if (replyAdapter != null) {
            replyAdapter.clearWebContent();
        }
        finish();
    }

    /**
     * The description is the kx abstract when isKx is 1 and the normal abstract otherwise, and
     * is_article carries the same isKx test.
     */
    @OnClick(R.id.share)
    public void share(View view) {
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.retailnews.example/article/news/" + articleBean.getEntityObject().getId());
        intent.putExtra("share_title", articleBean.getEntityObject().getTitle());
        intent.putExtra("share_des", articleBean.getEntityObject().getIsKx() == 1 ? articleBean.getEntityObject().getKxabstract() : articleBean.getEntityObject().getAbstracts());
        intent.putExtra("share_time", articleBean.getEntityObject().getTime());
        intent.putExtra("is_article", articleBean.getEntityObject().getIsKx() == 1);
        startActivity(intent);
    }

    /**
     * Sends the same share extras as share, for the second share button.
     */
    @OnClick(R.id.detail_share)
    public void detailShare(View view) {
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.retailnews.example/article/news/" + articleBean.getEntityObject().getId());
        intent.putExtra("share_title", articleBean.getEntityObject().getTitle());
        intent.putExtra("share_des", articleBean.getEntityObject().getIsKx() == 1 ? articleBean.getEntityObject().getKxabstract() : articleBean.getEntityObject().getAbstracts());
        intent.putExtra("share_time", articleBean.getEntityObject().getTime());
        intent.putExtra("is_article", articleBean.getEntityObject().getIsKx() == 1);
        startActivity(intent);
    }


    /**
     * Toggles the collect. If the view was selected, the code first reads the stored row for its
     * collectId, sent as houseID, and deletes the row. action is "1" when such a row was found and
     * "0" otherwise. For example, an unselected view gives selected null, action "0" and no
     * houseID. A reply Msg of "57" then makes CollectCallback store LocalCollect(57, ...).
     */
    @OnClick(R.id.detail_collect)
    public void detailCollect(View view) {
        if (currentUser != null) {
            try {
                LocalCollect selected = null;
                if (view.isSelected()) {
                    // dataType 1 matches the value used by the lookups in initViews and
                    // refreshUserState.
                    selected = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 1));
                    dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", articleId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 1));
                }
                // The selection flips before the server answers, so the icon changes even if the
                // request later fails.
                view.setSelected(!view.isSelected());

                HttpUtils http = new HttpUtils();
                RequestParams requestParams = new RequestParams();
                if (selected != null) {
                    requestParams.addBodyParameter("houseID", "" + selected.getCollectId());
                }
                requestParams.addBodyParameter("contentID", "" + articleId);
                requestParams.addBodyParameter("title", articleBean.getEntityObject().getTitle());
                requestParams.addBodyParameter("action", selected != null ? "1" : "0");
                requestParams.addBodyParameter("userId", currentUser.getUserid());
                requestParams.addBodyParameter("type", "0");
                String url = "http://newapi.retailnews.example/api/beldevo/house";
                http.send(HttpRequest.HttpMethod.POST, url, requestParams, new CollectCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            // The code "102" comes back in the login event, and onMessage then calls
            // detailCollect(collectLayout).
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "102"));
        }

    }

    /**
     * A like can't be taken back: nothing happens when either the clicked layout or zanImage is
     * already selected. A new like stores a LocalGood row, raises the shown count, for example
     * "12" to "13", and posts with a null callback, so the server reply is not checked.
     */
    @OnClick(R.id.detail_zan)
    public void detailZan(View view) {
        if (currentUser != null) {
            try {
                int zanNum = Integer.parseInt(zanNumView.getText().toString());
                if (!view.isSelected() && !zanImage.isSelected()) {
                    dbUtils.save(new LocalGood(articleId, 1, currentUser.getUserid()));
                    zanNumView.setText(String.valueOf(zanNum + 1));
                    view.setSelected(!view.isSelected());
                    HttpUtils http = new HttpUtils();
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("id", "" + articleId);
                    requestParams.addBodyParameter("userid", currentUser.getUserid());
                    requestParams.addBodyParameter("netname", currentUser.getNetname());
                    requestParams.addBodyParameter("type", "0");
                    String url = "http://newapi.retailnews.example/api/beldevo/praise";
                    http.send(HttpRequest.HttpMethod.POST, url, requestParams, null);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "103"));
        }
    }

    /**
     * Does nothing when the article has no replies. Otherwise it turns on stack-from-end, sets the
     * layout manager again and scrolls to the adapter's last item.
     */
    @OnClick(R.id.detail_comment)
    public void detailComment(View view) {
        if (articleBean.getEntityObject().getReplyNum() > 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            linearLayoutManager.scrollToPositionWithOffset(replyAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }

    /**
     * Opens the panel for a top-level comment with an empty field and the default hint. Logged-out
     * users go to login with code "101".
     */
    @OnClick(R.id.detail_reply)
    public void showReply(View view) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("欢迎大家积极评论，理性发言，友善讨论");
            showReplyBoard();
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "101"));
        }
    }

    /**
     * reply is reached from the panel, which showReply and onReplyClick open only for a logged-in
     * user, so currentUser is read without a null check. The result returns through onResult as
     * CommentAddApi.
     */
    @OnClick(R.id.reply)
    public void reply(View view) {
        String content = replyContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空");
            return;
        }
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("id", String.valueOf(articleId));
        keyValue.put("type", "0");
        keyValue.put("userid", currentUser.getUserid());
        keyValue.put("nickname", currentUser.getNetname());
        keyValue.put("content", content);
        keyValue.put("ip", "192.168.1.2");
        if (replyTarget == null) {
            keyValue.put("replyId", "0");
        } else {
            keyValue.put("replyId", String.valueOf(replyTarget.getId()));
            keyValue.put("ruserid", replyTarget.getUserid());
            keyValue.put("rname", replyTarget.getName());
            keyValue.put("rcontent", content);
            replyTarget = null;
        }
        postRequest(keyValue);
        hideReplyBoard();

    }

    /**
     * Maps each preset button to a fixed fee for requestWxReward. For the custom button, the typed
     * value times 100 is cast to int, which truncates: "3.999" gives 399. Empty input sends
     * nothing.
     */
    @OnClick({R.id.btn_reward_pay_two, R.id.btn_reward_pay_five, R.id.btn_reward_pay_ten, R.id.btn_reward_pay_twenty, R.id.btn_reward_pay_ifty, R.id.btn_reward_pay_hundred, R.id.btn_reward_pay_radom})
    public void btnReward(View view) {
        switch (view.getId()) {
            case R.id.btn_reward_pay_two:
                requestWxReward(100);
                break;
            case R.id.btn_reward_pay_five:
                requestWxReward(200);
                break;
            case R.id.btn_reward_pay_ten:
                requestWxReward(500);
                break;
            case R.id.btn_reward_pay_twenty:
                requestWxReward(1000);
                break;
            case R.id.btn_reward_pay_ifty:
                requestWxReward(2800);
                break;
            case R.id.btn_reward_pay_hundred:
                requestWxReward(5000);
                break;
            case R.id.btn_reward_pay_radom:
                String content = rewardRandomEdit.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                requestWxReward((int) (Double.parseDouble(content) * 100));
                break;
            default:
                break;
        }
    }

    /**
     * Enqueues a CommentAddApi request and records its id, so onResult accepts its result.
     */
    private void postRequest(Map<String, String> keyValue) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentAddApi.class);
        config.setParams(keyValue);
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Order matters: the id is read first and the activity finishes on -1, then the stored user
     * and like and collect state, then the adapter, listeners and network requests. The animations
     * come last. Running it again for login code "107" replaces the adapter with an empty one and
     * reloads everything.
     */
    private void initViews() {
        if (null != getIntent()) {
            articleId = getIntent().getIntExtra("id", -1);
        }
        if (articleId == -1) {
            finish();
            return;
        }
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect selected = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 1));
                collectLayout.setSelected(selected != null);
                LocalGood good = dbUtils.findFirst(Selector.from(LocalGood.class).where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 1));
                zanImage.setSelected(good != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        rewardName.setText("零售资讯");
        rewardUserHead.setImageResource(R.drawable.lianshang_img);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter gets an empty user id when nobody is logged in, and refreshUserState updates
        // it after login.
        replyAdapter = new ArticleDetailAdapter(this, new ArrayList<>(), currentUser != null ? currentUser.getUserid() : "");
        replyAdapter.setListener(this);
        recyclerView.setAdapter(replyAdapter);
        // Enables the confirm button only when the typed value is from 1 to 256. For example,
        // "300" disables it and "2.5" enables it. Empty text, or one non-numeric character,
        // disables it without parsing.
        rewardRandomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || (s.length() == 1 && !StringUtils.isNumeric(s.toString()))) {
                    rewardConfirmButton.setSelected(false);
                    rewardConfirmButton.setClickable(false);
                } else {
                    double value = Double.parseDouble(s.toString().trim());
                    if (value >= 1 && value <= 256) {
                        rewardConfirmButton.setSelected(true);
                        rewardConfirmButton.setClickable(true);
                    } else {
                        rewardConfirmButton.setSelected(false);
                        rewardConfirmButton.setClickable(false);
                    }
                }
            }
        });
        // Consumes the back key while the reply panel is visible, and returns false otherwise so
        // the key continues as usual.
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
        // A tap that reaches the reply layout itself closes the panel.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    hideReplyBoard();
                }
            }
        });
        // Both requests go out together. The reply-list branch of onResult reads articleBean's
        // reply count, so it expects the detail result to arrive first.
        requestArticleDetail(articleId);
        requestReplyList(articleId);

        loadAdInfo();

        initAnimations();

    }

    /**
     * Asks for the ad, waits 2000 ms after a reply, and passes the first Data entry's adpicture
     * and adurl to the adapter. An empty error message means success. Parse errors and network
     * failures are dropped without any message.
     */
    private void loadAdInfo() {
        HttpUtils http = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        String url = "http://newapi.retailnews.example/api/beldevo/L_AppadInfo";
        http.send(HttpRequest.HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("info2", responseInfo.result);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errorCode = EntityJsonParser.getErrorMessage(json);
                            if ("".equals(errorCode)) {
                                JSONArray array = json.getJSONArray("Data");
                                JSONObject adObj = array.getJSONObject(0);
                                String adImg = adObj.getString("adpicture");
                                String adUrl = adObj.getString("adurl");
                                if (replyAdapter != null) {
                                    replyAdapter.showAdImage(adImg, adUrl);
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }, 2000L);

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Shows the panel, slides it up, focuses the input and toggles the soft keyboard for it.
     */
    private void showReplyBoard() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    /**
     * Hides the panel, plays the slide-down animation and closes the keyboard.
     */
    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    /**
     * Shows the tip panel with the slide-up animation and focuses it.
     */
    private void showRewardBoard() {
        rewardLayout.setVisibility(View.VISIBLE);
        rewardLayout.startAnimation(showAnimation);
        rewardLayout.requestFocus();
    }

    /**
     * Hides the tip panel, plays the slide-down animation and closes any open keyboard.
     */
    private void hideRewardBoard() {
        rewardLayout.setVisibility(View.GONE);
        rewardLayout.startAnimation(hideAnimation);
        hideKeyboard(rewardLayout);
    }

    /**
     * The show animation moves the view from one full height below its place up to its place. The
     * hide animation does the reverse, and each lasts 300 ms.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(300);
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps don't reach it.
     */
    private void registerPayReceiver() {
        payResultReceiver = new WXPayEntryReceiver();
        IntentFilter intentFilter = new IntentFilter(WXPayEntryReceiver.ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, intentFilter);
        }
    }

    /**
     * Repeats initViews' database reads after a login event and also passes the new user id to the
     * adapter. The adapter must already exist here.
     */
    private void refreshUserState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect selected = dbUtils.findFirst(Selector.from(LocalCollect.class).where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 1));
                collectLayout.setSelected(selected != null);
                LocalGood good = dbUtils.findFirst(Selector.from(LocalGood.class).where("dataId", "=", articleId).and("userId", "=", currentUser.getUserid()).and("dataType", "=", 1));
                zanImage.setSelected(good != null);
                replyAdapter.setUserId(currentUser.getUserid());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty userid when logged out. The loading indicator shown here is dismissed in
     * onResult.
     */
    private void requestArticleDetail(int articleId) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(ArticleDetailApi.class);
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("id", String.valueOf(articleId));
        keyValue.put("userid", currentUser != null ? currentUser.getUserid() : "");
        config.setParams(keyValue);
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
        showLoading();
    }

    /**
     * Asks for the first page of three replies. A full list is shown in CommentDetailActivity.
     */
    private void requestReplyList(int articleId) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(ReplyListApi.class);
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("id", String.valueOf(articleId));
        keyValue.put("type", "0");
        keyValue.put("pageSize", "3");
        keyValue.put("pageNo", "1");
        config.setParams(keyValue);
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Results may come from another thread, so all work runs on the UI thread. dismissLoading runs
     * for every result, even one for another listener's request. A null result returns early and
     * leaves its id in requestIds.
     */
    @Override
    public void onResult(Class type, long requestId, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (result == null) {
                    return;
                }
                if (type == ArticleDetailApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    articleBean = (ArticleDetailBean) result;
                    zanNumView.setText(String.valueOf(articleBean.getEntityObject().getZanNum()));
                    // A reply count of zero hides the count view.
                    if (articleBean.getEntityObject().getReplyNum() != 0) {
                        commentNumView.setVisibility(View.VISIBLE);
                        commentNumView.setText(String.valueOf(articleBean.getEntityObject().getReplyNum()));
                    } else {
                        commentNumView.setVisibility(View.GONE);
                    }
                    if (replyAdapter != null) {
                        replyAdapter.setWordCount(articleBean.getCode());
                        replyAdapter.refreshItems(ArticleDetailAdapter.fromArticle(articleBean), true);
                    }
                    if (articleBean.getEntityObject().getIsVip() == 1 && currentUser != null && currentUser.getUtype() == 10) {
                        VipApi vipApi = null;
                        vipApi.checkLoginStatus(PrefUtils.getString(getBaseContext(), "uuid"), currentUser.getUserid(), loginHandler);
                    }
                } else if (type == ReplyListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    ReplyListBean replyListBean = (ReplyListBean) result;
                    if (replyAdapter != null && replyListBean != null && replyListBean.getData() != null && replyListBean.getData().size() > 0) {
                        // An empty or missing reply list leaves the adapter unchanged. The total
                        // passed in is articleBean's reply count.
                        replyAdapter.refreshItems(ArticleDetailAdapter.fromReplies(replyListBean, articleBean.getEntityObject().getReplyNum()), false);
                    }
                } else if (type == CommentAddApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    CommonPostBean commonPostBean = (CommonPostBean) result;
                    // Adding succeeds on code 0, while deleting, below, succeeds on code 1. On
                    // success the local count goes up by one and the reply list reloads. The toast
                    // and the scroll to the last item run 1000 ms later.
                    if (commonPostBean.getCode() == 0) {
                        articleBean.getEntityObject().setReplyNum(articleBean.getEntityObject().getReplyNum() + 1);
                        requestReplyList(articleId);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showToast("回复成功");
                                recyclerView.smoothScrollToPosition(replyAdapter.getItemCount() - 1);
                            }
                        }, 1000L);
                    } else {
                        showToast("回复失败");
                    }
                } else if (type == CommentDelApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(requestId);
                    CommonPostBean commonPostBean = (CommonPostBean) result;
                    // A successful delete lowers the local reply count by one and reloads the
                    // first page of replies.
                    if (commonPostBean.getCode() == 1) {
                        articleBean.getEntityObject().setReplyNum(articleBean.getEntityObject().getReplyNum() - 1);
                        requestReplyList(articleId);
                        showToast("删除成功");
                    } else {
                        showToast("删除失败");
                    }
                }

            }
        });
    }

    /**
     * isFastClick drops repeated taps, and the author screen gets the article's uid.
     */
    @Override
    public void onAuthorLinkClick() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        startActivity(new Intent(getBaseContext(), AuthorDetailActivity.class).putExtra("id", articleBean.getEntityObject().getUid()));
    }

    @Override
    public void onPayClick() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        showRewardBoard();
    }

    /**
     * Starts a new instance for the related article and finishes this one, so related articles
     * don't pile up on the back stack.
     */
    @Override
    public void onRelatedArticleClick(int articleId) {
        Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
        intent.putExtra("id", articleId);
        startActivity(intent);
        finish();
    }

    @Override
    public void onOriginalClick() {
        startActivity(new Intent(getBaseContext(), BrowserActivity.class).putExtra("url", "http://m.retailnews.example/cpt.htm"));
    }

    /**
     * The hint names the person being answered, and replyTarget is set so reply sends the answer
     * fields. When logged out, the target waits in pendingReplyTarget for login code "105".
     */
    @Override
    public void onReplyClick(ReplyListBean.DataBean target) {
        if (currentUser != null) {
            replyContent.setText("");
            replyContent.setHint("回复: " + target.getName());
            showReplyBoard();
            replyTarget = target;
        } else {
            pendingReplyTarget = target;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "105"));
        }
    }

    /**
     * Deletes a comment by its id and its author's userid. The result is handled in the
     * CommentDelApi branch of onResult.
     */
    @Override
    public void onReplyDelete(ReplyListBean.DataBean data) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("id", "" + data.getId());
        keyValue.put("userid", data.getUserid());
        config.setParams(keyValue);
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Logged-in users go to the VIP screen with type "0" and this article's id, and this activity
     * finishes. Logged-out users go to login with code "107", and onMessage then reruns initViews.
     */
    @Override
    public void onVipLoginClick() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (currentUser != null) {
            Intent intent = new Intent(getBaseContext(), BeldevoVipActivity.class);
            intent.putExtra("type", "0");
            intent.putExtra("id", "" + articleId);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "107"));
        }
    }

    /**
     * Uses the same delete request and onResult branch as onReplyDelete, but for a nested reply.
     */
    @Override
    public void onChildReplyDelete(ReplyListBean.DataBean.ChildReplyListBean data) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CommentDelApi.class);
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("id", "" + data.getId());
        keyValue.put("userid", data.getUserid());
        config.setParams(keyValue);
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Opens the full comment list with the current total. Its return reloads the reply preview
     * through onActivityResult.
     */
    @Override
    public void onToastMoreClick() {
        Intent intent = new Intent(getBaseContext(), CommentDetailActivity.class);
        intent.putExtra("id", articleId);
        intent.putExtra("type", 0);
        intent.putExtra("total", articleBean.getEntityObject().getReplyNum());
        startActivityForResult(intent, REQUEST_COMMENT_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT_LIST) {
            requestReplyList(articleId);
        }
    }

    /**
     * Follows the article's author. An empty author userid stops with a toast. The client turns
     * off its HTTP cache and cookie store, and FollowCallback reports the result.
     */
    @Override
    public void onAddFriendClick() {
        if (currentUser != null) {
            if (TextUtils.isEmpty(articleBean.getEntityObject().getUserid())) {
                showToast("未知作者");
                return;
            }
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            http.configCookieStore(null);
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("type", "0");
            requestParams.addBodyParameter("userid", "" + currentUser.getUserid());
            requestParams.addBodyParameter("friendid", "" + articleBean.getEntityObject().getUserid());
            String url = "http://newapi.retailnews.example/api/beldevo/GuanZhu";
            http.send(HttpRequest.HttpMethod.POST, url, requestParams, new FollowCallback());
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "104"));
        }

    }

    /**
     * Likes a comment, sending the local IP or an empty string, and posts with a null callback, so
     * the reply is not checked. Logged-out users go to login with code "106".
     */
    @Override
    public void onZanClick(int commentId) {
        if (currentUser != null) {
            HttpUtils http = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("userid", currentUser.getUserid());
            requestParams.addBodyParameter("netname", currentUser.getNetname());
            requestParams.addBodyParameter("id", "" + commentId);
            requestParams.addBodyParameter("ip", IpUtils.getLocalIp(this) != null ? IpUtils.getLocalIp(this) : "");
            requestParams.addBodyParameter("device", "Android");
            requestParams.addBodyParameter("type", "0");
            String url = "http://newapi.retailnews.example/api/BeldeVo/UpComment";
            http.send(HttpRequest.HttpMethod.POST, url, requestParams, null);
        } else {
            pendingRewardId = commentId;
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "106"));
        }
    }

    /**
     * Closes the tip panel, and isFastClick ignores repeated taps.
     */
    @OnClick({R.id.reward_cancle_layout, R.id.reward_cancle})
    public void rewardCancle(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        hideRewardBoard();
    }

    /**
     * A failure posts code 7 with the error text. On success the JSON is parsed on a background
     * thread. An empty error message leads to startPay, and any other message or a parse error is
     * posted as code 7.
     */
    public class RewardCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, String arg1) {
            dismissLoading();
            messageHandler.obtainMessage(7, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            Log.i("info2", arg0.result);
            dismissLoading();
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObject);
                        if (StringUtils.isEmpty(error)) {
                            WeixinPay weixinPay = EntityJsonParser.parseWeixinPay(jsonObject);
                            startPay(weixinPay);
                        } else {
                            messageHandler.obtainMessage(7, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        messageHandler.obtainMessage(7, ArticleDetailActivity.this.getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });

        }
    }

    /**
     * Copies the server's payment fields into a PayReq and sends it. The payment result does not
     * return here but arrives later as the WXPayEntryReceiver broadcast.
     */
    private void startPay(WeixinPay weixinPay) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        PayReq request = new PayReq();
        request.appId = weixinPay.getAppid();
        request.partnerId = weixinPay.getPartnerid();
        request.prepayId = weixinPay.getPrepayid();
        request.packageValue = weixinPay.get_package();
        request.nonceStr = weixinPay.getNoncestr();
        request.timeStamp = weixinPay.getTimestamp();
        request.sign = weixinPay.getSign();
        msgApi.sendReq(request);
    }

    /**
     * fee is in hundredths of the amount shown to the user, and zero or negative fees are ignored.
     * The loading indicator is dismissed in RewardCallback. A logged-out user sends an empty payer
     * id and name.
     */
    public void requestWxReward(int fee) {
        if (fee <= 0) {
            return;
        }
        try {
            showLoading();
            HttpUtils http = new HttpUtils();
            String url = "https://newapi.retailnews.example/api/beldevo/WXReward";
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("totalfee", "" + fee);
            requestParams.addBodyParameter("trade_type", "APP");
            if (currentUser != null) {
                requestParams.addBodyParameter("drawee", currentUser.getUserid());
                requestParams.addBodyParameter("drawname", currentUser.getNetname());
            } else {
                requestParams.addBodyParameter("drawee", "");
                requestParams.addBodyParameter("drawname", "");
            }
            requestParams.addBodyParameter("payee", "retailnews");
            requestParams.addBodyParameter("payname", "零售资讯");
            requestParams.addBodyParameter("objectId", "" + articleId);
            requestParams.addBodyParameter("cmtype", "0");
            http.send(HttpRequest.HttpMethod.POST, url, requestParams, new RewardCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A result extra of 1 means the tip went through: the adapter's pay count goes up and the
     * panel closes. Any other value, including a missing extra, shows the failure toast.
     * abortBroadcast stops an ordered broadcast from reaching later receivers.
     */
    public class WXPayEntryReceiver extends BroadcastReceiver {

        public static final String ACTION = "com.beldevo.im.wxapi.payresult";

        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("result", 0);
            if (result == 1) {
                showToast("打赏成功");
                if (replyAdapter != null) {
                    replyAdapter.addPayCount();
                }
                hideRewardBoard();
            } else {
                showToast("打赏失败");
            }
            abortBroadcast();
        }
    }

    /**
     * A failure or an error message posts code 1, which only toasts. Success posts code 2 with the
     * server's message, which also marks the author as followed.
     */
    public class FollowCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            messageHandler.obtainMessage(1, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(arg0.result);
                        String errorCode = EntityJsonParser.getErrorMessage(json);
                        if ("".equals(errorCode)) {
                            String msg = EntityJsonParser.getMsg(json);
                            messageHandler.obtainMessage(2, msg).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(1, errorCode).sendToTarget();
                        }
                    } catch (JSONException e) {
                        messageHandler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }

                }
            });

        }

    }

    /**
     * After an empty error message, a numeric Msg is the new server id for the collect, stored as
     * LocalCollect with this article, and any other Msg confirms a removal. Database errors are
     * dropped silently.
     */
    public class CollectCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            messageHandler.obtainMessage(5, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(ResponseInfo<String> arg0) {
            Log.i("info2", arg0.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(arg0.result);
                        String errorCode = EntityJsonParser.getErrorMessage(json);
                        if ("".equals(errorCode)) {
                            String msg = json.getString("Msg");
                            if (StringUtils.isNumeric(msg)) {
                                int houseId = Integer.parseInt(msg);
                                dbUtils.save(new LocalCollect(houseId, articleId, 1, currentUser.getUserid()));
                                messageHandler.obtainMessage(4, "收藏成功").sendToTarget();
                            } else {
                                messageHandler.obtainMessage(4, "取消收藏").sendToTarget();
                            }
                        } else {
                            messageHandler.obtainMessage(5, errorCode).sendToTarget();
                        }
                    } catch (JSONException e) {
                        messageHandler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                    }
                }
            });

        }
    }

    /**
     * Views are injected before initViews reads them, and dbUtils is created before initViews
     * queries it. The EventBus, dispatcher and pay receiver registrations are undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.article_detail_activity);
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
        RequestDispatcher.getInstance().removeListener(this);
        unregisterReceiver(payResultReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Back first closes an open reply panel, then an open tip panel, and otherwise leaves through
     * back(null). Each of these cases consumes the key.
     */
    @Override
    public boolean onKeyDown(int arg0, KeyEvent arg1) {
        Log.i("info2", "keyCode=" + arg0);
        if (arg0 == KeyEvent.KEYCODE_BACK) {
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
        return super.onKeyDown(arg0, arg1);
    }

    /**
     * After a login, the user state is reloaded and the event name, which is the "from" code sent
     * to the login screen, chooses the action to replay: "101" comment, "102" collect, "103" like,
     * "104" follow, "105" reply, "106" comment like, "107" full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event) {
        if (event.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshUserState();
            if ("101".equals(event.getName())) {
                showReply(null);
            } else if ("102".equals(event.getName())) {
                detailCollect(collectLayout);
            } else if ("103".equals(event.getName())) {
                detailZan(zanLayout);
            } else if ("104".equals(event.getName())) {
                onAddFriendClick();
            } else if ("105".equals(event.getName())) {
                onReplyClick(pendingReplyTarget);
            } else if ("106".equals(event.getName())) {
                onZanClick(pendingRewardId);
            } else if ("107".equals(event.getName())) {
                initViews();
            }
        }

    }


    /**
     * Pauses the adapter's web view along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (replyAdapter != null) {
            replyAdapter.pauseWebView();
        }
    }

    /**
     * Resumes the adapter's web view when the activity returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (replyAdapter != null) {
            replyAdapter.resumeWebView();
        }
    }

    /**
     * Stops web loading in the adapter once the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (replyAdapter != null) {
            replyAdapter.stopWebLoading();
        }
    }

    /**
     * Opens search for a tapped keyword, and an empty keyword is ignored.
     */
    @Override
    public void onKeyClick(String key) {
        if (!TextUtils.isEmpty(key)) {
            startActivity(new Intent(getBaseContext(), SearchActivity.class).putExtra("searchkey", key));
        }
    }

}
