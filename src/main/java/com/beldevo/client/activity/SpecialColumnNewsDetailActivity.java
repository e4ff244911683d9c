/*
 * Shows one column article and handles what a reader does with it: liking, commenting, favoriting,
 * sharing to WeChat and tipping the author. onCreate reads the article id and either requests the
 * detail over HTTP or, when netState is -1, reads the copy saved in the local DbUtils store. The
 * xUtils callbacks parse JSON inside runInBackground and post numbered messages to one Handler,
 * whose handleMessage updates views on the main thread (0 binds the detail, 6 lists comments).
 * Likes and favorites are stored as GoodInfo and HouseInfo rows, which bindDetail and
 * showReplyList read back to restore selected states. The share, comment-list, favorite, author
 * and reward paths read specialColumnDetail without a null check, so they assume the detail has
 * already loaded.
 */
package com.beldevo.client.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.AppGlobals;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.HtmlTextUtils;
import app.util.IpUtils;
import app.util.StringUtils;
import app.widget.TransparentDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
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
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.GoodInfo;
import com.beldevo.client.entity.HouseInfo;
import com.beldevo.client.entity.RelateNews;
import com.beldevo.client.entity.SpecialColumnDetail;
import com.beldevo.client.entity.User;
import com.beldevo.client.entity.WeixinPay;
import com.beldevo.client.view.WordWrapView;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专栏文章详情
 */
public class SpecialColumnNewsDetailActivity extends BaseBDMDActivity implements Handler.Callback {

    /**
     * Holds the loaded article, and stays null until it loads. DetailCallback sets it on a
     * background thread, or the offline lookup in onCreate sets it. bindDetail returns at once
     * while it is null.
     */
    private SpecialColumnDetail specialColumnDetail;
    /**
     * Taken from the "id" intent extra, which defaults to 0. loadDetail sends nothing when the
     * value is 0. The value is also sent as the article key by the like, reply, favorite and share
     * calls.
     */
    private int contentId;

    /**
     * 收藏ID
     */
    private int houseId;
    /**
     * Built by reply() just before the request is sent. ReplyCallback later fills in its server
     * id, and addMyReplyView renders it. The click handlers treat an id of -1 as one that has not
     * been assigned yet.
     */
    private Comment newComment;
    /**
     * Comment count shown in the badge. bindDetail seeds it from getCmtNum. A successful reply
     * raises it only when it is already non-zero. onActivityResult adds the count returned by the
     * comment list screen.
     */
    private int replyNum;

    /**
     * Slide-in and slide-out animations shared by the reply box and the reward box. initAnimations
     * builds them in onCreate, before either box can be shown.
     */
    private Animation showAnimation, hideAnimation;

    @ViewInject(R.id.addone)
    private ImageView addOneView;

    @ViewInject(R.id.detail_content)
    private WebView detailWebView;

    @ViewInject(R.id.reply_content)
    private EditText replyContent;

    @ViewInject(R.id.process_layout)
    private View processLayout;

    // 评论
    @ViewInject(R.id.reply_layout)
    private View replyLayout;

    @ViewInject(R.id.layout_newsdetail)
    private View newsDetailLayout;

    // 收藏
    @ViewInject(R.id.news_house)
    private View newsHouseView;

    @ViewInject(R.id.head_layout)
    private View headLayout;

    @ViewInject(R.id.scroll_layout)
    private ScrollView scrollLayout;

    @ViewInject(R.id.detail_time)
    private TextView detailTimeView;

    @ViewInject(R.id.detail_title)
    private TextView detailTitleView;

    @ViewInject(R.id.wrapview_tags)
    private WordWrapView tagsWrapView;

    // 相关阅读
    @ViewInject(R.id.layout_related)
    private ViewGroup relatedLayout;

    @ViewInject(R.id.layout_replys)
    private ViewGroup repliesLayout;

    //所有评论
    @ViewInject(R.id.layout_replys_par)
    private ViewGroup repliesParentLayout;

    // 我的回复
    @ViewInject(R.id.layout_my_replys)
    private ViewGroup myRepliesLayout;

    @ViewInject(R.id.tv_zan)
    private TextView zanCountView;

    @ViewInject(R.id.layout_zan)
    private LinearLayout zanLayout;

    @ViewInject(R.id.tv_showallreply)
    private TextView showAllReplyView;

    // 作者信息
    @ViewInject(R.id.layout_author)
    private LinearLayout authorLayout;

    @ViewInject(R.id.user_head)
    private CircularImageView authorHeadView;

    @ViewInject(R.id.tv_author_name)
    private TextView authorNameView;

    @ViewInject(R.id.tv_author_tag)
    private TextView authorTagView;

    @ViewInject(R.id.tv_author_lstitle)
    private TextView authorLsTitleView;

    @ViewInject(R.id.tv_news_author_name)
    private TextView newsAuthorNameView;

    @ViewInject(R.id.img_icon)
    private ImageView authorIconView;


    // 打赏
    @ViewInject(R.id.btn_detail_reward)
    private Button rewardButton;

    @ViewInject(R.id.reward_layout)
    private ViewGroup rewardLayout;

    @ViewInject(R.id.et_reward_pay_radom)
    private EditText randomRewardInput;

    @ViewInject(R.id.btn_reward_pay_radom)
    private Button randomRewardButton;

    // 专栏
    @ViewInject(R.id.tv_zhuanlan)
    private TextView columnNameView;

    @ViewInject(R.id.comment_num)
    private TextView commentNumView;

    // 头部头像相关信息
    @ViewInject(R.id.top_bar_user_info)
    private LinearLayout topBarUserInfo;

    @ViewInject(R.id.top_bar_author_head)
    private CircularImageView topBarAuthorHead;

    @ViewInject(R.id.top_bar_author_name)
    private TextView topBarAuthorName;

    /**
     * Makes only the first message 0 hide the loading overlay. Later rebinds leave the overlay as
     * it is.
     */
    private boolean firstLoad = true;

    @ViewInject(R.id.layout_gone1)
    private View goneLayout1;

    @ViewInject(R.id.layout_gone2)
    private View goneLayout2;

    @ViewInject(R.id.reward_name)
    private TextView rewardName;

    @ViewInject(R.id.reward_user_head)
    private CircularImageView rewardUserHead;

    /**
     * Re-read from the database by most actions just before use. Methods that need the latest
     * login state therefore do not rely on an earlier value.
     */
    public User currentUser = null;
    /**
     * Shown by requestHouse and dismissed by handler messages 4 and 5, which are the favorite
     * result and the generic failure.
     */
    private TransparentDialog loadingDialog;
    /**
     * 私有数据库操作
     */
    private DbUtils dbUtils;
    /**
     * Options for Universal Image Loader, built in onCreate. Avatars use them, with a default
     * drawable shown while loading, for an empty URI and on failure.
     */
    public DisplayImageOptions imageOptions;
    public LayoutInflater layoutInflater;

    /**
     * replyMode decides whether reply() attaches the fields of replyTarget. Nested mode (1) sends
     * them; direct mode (2) does not. replyTarget keeps the last tapped comment after the mode
     * switches back to direct, so reply() checks the mode as well as the null.
     */
    private final int replyModeDirect = 2; // 直接评论
    private final int replyModeNested = 1; // 回复当前回复
    private int replyMode; // 回复模式
    private Comment replyTarget; // 回复目标


    /**
     * Registered in onCreate and unregistered in onDestroy. It receives the pay-success action
     * that the WeChat pay flow broadcasts.
     */
    public WXPayEntryReceiver payReceiver;
    public class WXPayEntryReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the tip panel once payment succeeds. abortBroadcast only has an effect on an
            // ordered broadcast, where it stops lower-priority receivers from getting the same
            // intent.
            hideRewardBox();
            abortBroadcast();
        }
    }
    /**
     * Created as a field, so it is bound to the main looper of the thread that builds the
     * activity. Background callbacks post to it so that views are updated on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Rebinds every time the detail message arrives. firstLoad makes sure the loading
                // overlay is hidden only once.
                case 0:
                    bindDetail();
                    if (firstLoad) {
                        firstLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    break;
                // Shows the error text and closes the screen, because nothing can be displayed
                // without the article.
                case 1: // 详情异常
                    showToast(msg.obj.toString());
                    back(null);
                    break;
                // Adds one to the badge only when replyNum is already non-zero. For example, 4
                // shows "5", while a count of 0 stays hidden. The user's new comment is then
                // rendered and the input panel closed.
                case 2: // 评论成功
                    if (replyNum!=0) {
                        commentNumView.setVisibility(View.VISIBLE);
                        commentNumView.setText(""+(++replyNum));
                    }
                    showToast(msg.obj.toString());
                    addMyReplyView();
                    hideReplyBox();
                    break;
                case 3: // 评论失败
                    showToast(msg.obj.toString());
                    hideReplyBox();
                    break;
                // Flips the current selected state instead of setting a value from the response.
                // The toggle therefore matches only because requestHouse chose its action from
                // that same state.
                case 4: // 收藏状态切换
                    loadingDialog.dismiss();
                    showToast(msg.obj.toString());
                    if (newsHouseView.isSelected()) {
                        newsHouseView.setSelected(false);
                    }else{
                        newsHouseView.setSelected(true);
                    }
                    break;
                case 5: // 请求失败
                    loadingDialog.dismiss();
                    showToast(msg.obj.toString());
                    break;
                // The object is the List<Comment> that CommentListCallback parsed, so this cast
                // matches what that callback sends.
                case 6:
                    showReplyList((List<Comment>) msg.obj);
                    break;
            }
        }
    };

    /**
     * Shows only the user's latest comment, since earlier views are removed first. The time comes
     * from the device clock formatted "MM-dd hh:mm", where hh is a 12-hour field: 14:05 on March 3
     * displays "03-03 02:05".
     */
    private void addMyReplyView() {
        myRepliesLayout.setVisibility(View.VISIBLE);
        myRepliesLayout.removeAllViews();
        final View replyView = layoutInflater.inflate(R.layout.link_news_detail_reply, null);
        if (!StringUtils.isEmpty(newComment.getFace())) {
            ImageLoader.getInstance().displayImage(newComment.getFace(),
                    (ImageView) replyView.findViewById(R.id.user_head),
                    imageOptions);
        }

        ((TextView)replyView.findViewById(R.id.tv_user_name)).setText(newComment.getName());
        ((TextView)replyView.findViewById(R.id.tv_reply_content)).setText(newComment.getContent());

        String time =new SimpleDateFormat("MM-dd hh:mm").format(new Date());
        ((TextView)replyView.findViewById(R.id.tv_reply_time)).setText(time);
        ((TextView)replyView.findViewById(R.id.tv_reply_num)).setText("0");

        // A nested reply shows the "replying to" row with the target's name followed by a colon,
        // matching how showReplyList renders server comments that have an rname.
        if (replyMode==replyModeNested) {
            replyView.findViewById(R.id.layout_reply_to).setVisibility(View.VISIBLE);
            ((TextView)replyView.findViewById(R.id.tv_reply_to)).setText(replyTarget.getName()+":");
        }

        replyView.findViewById(R.id.layout_reply_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like is ignored once it is already selected, or while the comment has no
                // server id (-1). The counter is set to "1" because a freshly posted comment
                // starts at 0.
                if (v.isSelected() || newComment.getId() == -1) {
                    return;
                }
                v.setSelected(true);
                // 自增长UI
                ((TextView)replyView.findViewById(R.id.tv_reply_num)).setText("1");
                // 上传评论点赞
                upComment(newComment.getId());

            }
        });
        // The reply link captures this comment in a final local. The like listener above instead
        // reads the newComment field at the moment it is clicked.
        final Comment comment = newComment;
        replyView.findViewById(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getId() == -1) {
                    return;
                }
                replyMode = replyModeNested;
                replyTarget = comment;
                showReplyBoxView();
            }
        });
        // myRepliesLayout was emptied at the top, so after this add it holds exactly one view.
        myRepliesLayout.addView(replyView);
    }

    /**
     * 隐藏评论底层布局
     */
    private void hideReplyBox() {
        // Hides the panel with the shared slide-out animation and closes the soft keyboard that
        // showReplyBoxView opened.
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    /**
     * 隐藏打赏布局
     */
    private void hideRewardBox() {
        // Called by the cancel buttons, the back key and the pay-success receiver.
        rewardLayout.setVisibility(View.GONE);
        rewardLayout.startAnimation(hideAnimation);
        hideKeyboard(rewardLayout);
    }

    /**
     * 请求收藏
     *
     * @param action
     */
    private void requestHouse(final int action) {
        // Without a stored user, the user is sent to login with request code 137. On RESULT_OK,
        // onActivityResult calls requestHouse(0), so the user's tap is repeated as an add.
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (currentUser==null) {
            showToast(getResources().getString(R.string.login_house));
            startActivityForResult(new Intent(this, LoginAndRegisterActivity.class).putExtra("tag", 0), 137);
            return;
        }
        loadingDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Action 1 cancels, and only a cancel sends houseID, which is the server id that
        // bindDetail or FavoriteCallback stored earlier. Action 0 adds a favorite.
        if (action == 1) {
            params.addBodyParameter("houseID", "" + houseId);
        }
        params.addBodyParameter("contentID", "" + contentId);
        params.addBodyParameter("title", specialColumnDetail.getTitle());
        params.addBodyParameter("action", "" + action);
        params.addBodyParameter("userId", currentUser.getUserid());
        // The same type literal "29" is sent as the comment-list type and as the cmtype of a tip.
        params.addBodyParameter("type", "29");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/portal/house", params, new FavoriteCallback());
    }

    /**
     * 加载动画
     */
    private void initAnimations() {
        // Starts one full own height below the final position (Y 1 to 0 in RELATIVE_TO_SELF units)
        // and slides up over 300 ms. hideAnimation runs the same path in reverse.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        hideAnimation.setDuration(300);
    }

    /**
     * 打赏输入框监听
     */
    private void initRewardWatcher() {
        randomRewardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty input, or a single character that StringUtils.isNumeric rejects,
                // disables the custom tip button before parseDouble runs.
                if (s.length() == 0 || (s.length() == 1 && !StringUtils.isNumeric(s.toString()))) {
                    randomRewardButton.setSelected(false);
                    randomRewardButton.setClickable(false);
                    return;
                }
                double rewardNumber = Double.parseDouble(s.toString().trim());
                // Accepts 1 to 256 inclusive. For example, "0.5" and "300" disable the button,
                // while "12.5" enables it. btnReward relies on the button being clickable only
                // inside this range.
                if (rewardNumber < 1 || rewardNumber > 256) {
                    randomRewardButton.setSelected(false);
                    randomRewardButton.setClickable(false);
                    return;
                }
                randomRewardButton.setSelected(true);
                randomRewardButton.setClickable(true);
            }
        });
    }

    private void registerPayReceiver() {
        payReceiver = new WXPayEntryReceiver();
        // The action string has to match the one the pay result code broadcasts, or the tip panel
        // is never closed automatically.
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.paysuccess");
        registerReceiver(payReceiver, filter);
    }

    /**
     * 评论点赞
     *
     * @param id
     */
    private void upComment(int id) {
        // Comment likes also work without a login. userId stays "-1", so the local GoodInfo row is
        // keyed to "-1", which is the value showReplyList queries for anonymous users.
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String userId = "-1";
        if (currentUser != null) {
            userId = currentUser.getUserid();
            params.addBodyParameter("userid", currentUser.getUserid());
            params.addBodyParameter("netname", currentUser.getNetname());
        }
        params.addBodyParameter("id", "" + id);
        // Sends an empty string when IpUtils.getIp returns null.
        params.addBodyParameter("ip", IpUtils.getIp(this) == null ? "" : IpUtils.getIp(this));
        params.addBodyParameter("device", "" + "Android");
        params.addBodyParameter("type", "" + "1");
        // ZanCallback type 1 marks this as a comment like, so a successful response saves the
        // comment-keyed GoodInfo row.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/Portal/UpComment", params, new ZanCallback(1, id, userId));
    }

    /**
     * 请求详情
     */
    private void loadDetail() {
        // An id of 0 means no id was passed in. Nothing is requested and the loading overlay stays
        // up.
        if (contentId == 0) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // Lets xUtils reuse a cached GET response for up to 1000 ms.
        httpUtils.configCurrentHttpCacheExpiry(1000);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("logid", contentId+"");
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailnews.example/api/Portal/ZLDetail", params, new DetailCallback());
    }

    /**
     * 请求相关评论
     */
    private void loadReplies() {
        // Cache expiry 0 makes every call fetch fresh comments.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", "1");
        // Fetches the first page of three comments. bindDetail shows the "all replies" link only
        // when the total exceeds the three fetched here.
        params.addQueryStringParameter("pageSize", "3");
        params.addQueryStringParameter("logid", "" +  contentId);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailnews.example/api/portal/ZLReplyList", params, new CommentListCallback());
    }

    /**
     * 微信支付
     * @param wxPay 微信支付信息
     */
    private void payWithWeixin(WeixinPay wxPay){
        // Every PayReq field is copied unchanged from the order the server built. The signature
        // covers those values, so none may be changed here. The call runs on the background thread
        // of PayCallback; the result returns through the pay-success broadcast.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();//创建支付处理实体
        request.appId = wxPay.getAppid();
        request.partnerId = wxPay.getPartnerid();
        request.prepayId= wxPay.getPrepayid();
        request.packageValue = wxPay.get_package();
        request.nonceStr= wxPay.getNoncestr();
        request.timeStamp= wxPay.getTimestamp();
        request.sign= wxPay.getSign();
        msgApi.sendReq(request);//执行提交。
    }

    /**
     * Runs on the main thread through handler message 0, and may run again after the first load.
     * It renders the HTML, then restores the like and favorite states from the database, then
     * fills the header, tags, related links, author card and tip avatar.
     */
    private void bindDetail() {
        if (specialColumnDetail == null) {
            return;
        }
        // Mode 0, or mode 1 with netState 0, fills the marker in darkDetailHtml using
        // HtmlTextUtils.wrapImagesAsLinks. Mode -1, or mode 1 with any other netState, uses
        // replaceImagePlaceholders. Other modes load nothing. The same split is repeated for the
        // tip avatar and for image taps in initWebView.
        int imageLoadMode = application.imageLoadMode;
        if (imageLoadMode ==  0) {
            detailWebView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(specialColumnDetail.getContent())), "text/html", "utf-8", null);
        }else if (imageLoadMode ==  -1) {
            detailWebView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&",HtmlTextUtils.replaceImagePlaceholders(specialColumnDetail.getContent())), "text/html", "utf-8", null);
        }
        else if (imageLoadMode ==  1) {
            if (application.netState ==  0) {
                detailWebView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(specialColumnDetail.getContent())), "text/html", "utf-8", null);
            }else {
                detailWebView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.replaceImagePlaceholders(specialColumnDetail.getContent())), "text/html", "utf-8", null);
            }
        }


        // The user is looked up again so that the like and favorite states reflect whoever is
        // logged in now.
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 判断是否赞过
        try {
            // Looks for the row ZanCallback saves for an article like, keyed by logid and the user
            // id, or "-1" when logged out, the same value clickGood sends.
            GoodInfo goodInfo = null;
            if (currentUser != null) {
                goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("contentID", "=", specialColumnDetail.getLogid()).and("userId", "=", currentUser.getUserid()));
            }else {
                goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("contentID", "=", specialColumnDetail.getLogid()).and("userId", "=", "-1"));
            }
            if (goodInfo != null) {
                zanLayout.setSelected(true);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Favorites exist only for logged-in users. The row's fid is copied to houseId, so a later
        // cancel can send the server's favorite id.
        try {
            if (currentUser != null) {
                HouseInfo houseInfo = dbUtils.findFirst(Selector.from(HouseInfo.class).where("dataID", "=", specialColumnDetail.getLogid()).and("userId", "=", currentUser.getUserid()));
                if (houseInfo != null) {
                    houseId = houseInfo.getFid();
                    // 收藏了
                    newsHouseView.setSelected(true);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        goneLayout1.setVisibility(View.VISIBLE);
        goneLayout2.setVisibility(View.VISIBLE);
        zanCountView.setText("" + specialColumnDetail.getZanNum());
        replyNum = specialColumnDetail.getCmtNum();
        if (replyNum!=0) {
            commentNumView.setVisibility(View.VISIBLE);
            commentNumView.setText(""+replyNum);
        }
        columnNameView.setVisibility(View.VISIBLE);

        // Shows the time only when addtime splits on "T" into exactly two parts. For example,
        // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss".
        if (!StringUtils.isEmpty(specialColumnDetail.getAddtime())
                && specialColumnDetail.getAddtime().split("T").length == 2) {
            detailTimeView.setText(specialColumnDetail.getAddtime().split("T")[0]+" "+specialColumnDetail.getAddtime().split("T")[1]);
        }

        detailTitleView.setText(specialColumnDetail.getTitle());

        rewardButton.setVisibility(View.VISIBLE);

        if (!StringUtils.isEmpty(specialColumnDetail.getNetname())) {
            newsAuthorNameView.setVisibility(View.VISIBLE);
            newsAuthorNameView.setText(specialColumnDetail.getNetname());
        }

        // 标签
        if (!StringUtils.isEmpty(specialColumnDetail.getKey())) {
            // Splits on single spaces, so consecutive spaces give empty pieces, which are skipped.
            // Each tag opens SearchActivity with its keyword as "searchkey".
            final String[] keywords = specialColumnDetail.getKey().split(" ");
            tagsWrapView.removeAllViews();
            for (final String keyword : keywords) {
                if (StringUtils.isEmpty(keyword)) {
                    continue;
                }
                // 显示标签
                final View tagView = layoutInflater.inflate(R.layout.link_news_detail_tag, null);
                ((TextView) tagView.findViewById(R.id.tv_text)).setText(keyword);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(SpecialColumnNewsDetailActivity.this, SearchActivity.class).putExtra("searchkey", keyword));
                    }
                });
                tagsWrapView.addView(tagView);
            }
        }

        // 相关阅读
        if (!StringUtils.isEmpty(specialColumnDetail.getRelateJsonStr())) {
            // relateJsonStr is the "Data" array that DetailCallback stored. Each entry opens
            // another instance of this activity with the related logid as "id". A parse error is
            // reported through message 3.
            try {
                List<RelateNews> relateNewsList = EntityJsonParser.parseRelateNewsList(specialColumnDetail.getRelateJsonStr());
                for (final RelateNews news : relateNewsList) {
                    final View relateView = layoutInflater.inflate(R.layout.link_news_detail_relate, null);
                    ((TextView) relateView.findViewById(R.id.tv_text)).setText(news.getTitle());
                    relateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(SpecialColumnNewsDetailActivity.this, SpecialColumnNewsDetailActivity.class).putExtra("id", news.getLogid()));
                        }
                    });
                    relatedLayout.addView(relateView);
                }
            } catch (JSONException e) {
                handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
            }
        }

        // 作者
        if (!StringUtils.isEmpty(specialColumnDetail.getUserid())) {
            authorLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(specialColumnDetail.getFace())) {
                // 作者头像
                ImageLoader.getInstance().displayImage(specialColumnDetail.getFace(), authorHeadView, imageOptions);
                ImageLoader.getInstance().displayImage(specialColumnDetail.getFace(), topBarAuthorHead, imageOptions);
            }
            // 作者昵称
            topBarAuthorName.setText(specialColumnDetail.getNetname());
            authorNameView.setText(specialColumnDetail.getNetname());
            if (!StringUtils.isEmpty(specialColumnDetail.getTags())) {
                // A tag equal to the string literal keeps the default icon and background. Any
                // other non-empty tag switches both. The icon and tag text are shown in either
                // case.
                if (!"联商网百人荟成员".equals(specialColumnDetail.getTags())) {//等于这个汉字就是显示默认,否则改变图标和背景色
                    authorIconView.setImageResource(R.drawable.icon_author_lian);
                    authorTagView.setBackgroundResource(R.drawable.btn_bg_deep_grey);
                }
                authorIconView.setVisibility(View.VISIBLE);
                authorTagView.setText(specialColumnDetail.getTags());
                authorTagView.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(specialColumnDetail.getLstitle())) {
                authorLsTitleView.setText(specialColumnDetail.getLstitle());
                authorLsTitleView.setVisibility(View.VISIBLE);
            }
            topBarUserInfo.setVisibility(View.VISIBLE);
        }

        // 添加评论显示
        if (specialColumnDetail.getCmtNum() > 0) {
            loadReplies();
            if (specialColumnDetail.getCmtNum() > 3) {
                showAllReplyView.setVisibility(View.VISIBLE);
            }
        }
        // 打赏
        rewardName.setText(specialColumnDetail.getNetname());
        if (imageLoadMode ==  0) {
            ImageLoader.getInstance().displayImage(specialColumnDetail.getFace(), rewardUserHead, imageOptions);
        }else if (imageLoadMode ==  -1) {
            // Offline path: shows the avatar only if Universal Image Loader already has it in the
            // disc cache, and otherwise the default drawable, so no download is started.
            File file = ImageLoader.getInstance().getDiscCache().get(specialColumnDetail.getFace());
            if (!file.exists()) {
                rewardUserHead.setImageResource(R.drawable.default_160_120);
            } else {
                rewardUserHead.setImageURI(Uri.fromFile(file));
            }
        }
        else if (imageLoadMode ==  1) {
            if (application.netState ==  0) {
                ImageLoader.getInstance().displayImage(specialColumnDetail.getFace(), rewardUserHead, imageOptions);
            }
            else {
                File file = ImageLoader.getInstance().getDiscCache().get(specialColumnDetail.getFace());
                if (!file.exists()) {
                    rewardUserHead.setImageResource(R.drawable.default_160_120);
                } else {
                    rewardUserHead.setImageURI(Uri.fromFile(file));
                }
            }
        }
    }

    /**
     * 显示评论列表
     */
    private void showReplyList(List<Comment> comments) {
        // Replaces any previously listed comments with the fresh page.
        repliesParentLayout.setVisibility(View.VISIBLE);
        repliesLayout.removeAllViews();
        for (final Comment comment : comments) {
            final View replyView = layoutInflater.inflate(R.layout.link_news_detail_reply, null);
            if (!StringUtils.isEmpty(comment.getFace())) {
                ImageLoader.getInstance().displayImage(comment.getFace(), (ImageView) replyView.findViewById(R.id.user_head), imageOptions);
            }

            ((TextView)replyView.findViewById(R.id.tv_user_name)).setText(comment.getName());
            ((TextView)replyView.findViewById(R.id.tv_reply_content)).setText(comment.getContent());
            // Needs at least 19 characters. substring(5, 16) cuts "yyyy-MM-ddTHH:mm:ss" down to
            // "MM-ddTHH:mm", keeping whatever separator sits at index 10.
            if (!StringUtils.isEmpty(comment.getTime()) && comment.getTime().length()>=19) {
                ((TextView)replyView.findViewById(R.id.tv_reply_time)).setText(comment.getTime().substring(5, 16));
            }
            ((TextView)replyView.findViewById(R.id.tv_reply_num)).setText(""+comment.getUp());

            if (!StringUtils.isEmpty(comment.getRname())) {
                replyView.findViewById(R.id.layout_reply_to).setVisibility(View.VISIBLE);
                ((TextView)replyView.findViewById(R.id.tv_reply_to)).setText(comment.getRname()+":");
            }
            // Checks the local like row with the currentUser field that bindDetail last read, or
            // "-1" when logged out. Liked comments are shown selected and get no listener, so they
            // cannot be liked twice from this screen.
            try {
                GoodInfo goodInfo = null;
                if (currentUser != null) {
                    goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("replyID", "=", comment.getId()).and("userId", "=", currentUser.getUserid()));
                }else {
                    goodInfo = dbUtils.findFirst(Selector.from(GoodInfo.class).where("replyID", "=", comment.getId()).and("userId", "=", "-1"));
                }
                if (goodInfo != null) {
                    replyView.findViewById(R.id.layout_reply_zan).setSelected(true);
                }else {
                    // Shows the server count plus one right away. For example, up 7 shows 8. The
                    // request is then sent and the view selected, so repeat taps return early.
                    replyView.findViewById(R.id.layout_reply_zan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.isSelected()) {
                                return;
                            }
                            v.setSelected(true);
                            // 自增长UI
                            ((TextView)replyView.findViewById(R.id.tv_reply_num)).setText(""+(comment.getUp()+1));
                            // 上传评论点赞
                            upComment(comment.getId());
                        }
                    });
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            // Switches to nested mode with this comment as the target before opening the input.
            // reply() then sends the target's id, user, name and content.
            replyView.findViewById(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyMode = replyModeNested;
                    replyTarget = comment;
                    showReplyBoxView();
                }
            });
            repliesLayout.addView(replyView);
        }

    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // Every navigation is intercepted by returning true, so the WebView never leaves the
        // rendered article.
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources when they exist, which suits the offline
        // path in onCreate.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        detailWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("info", "url:" + url);
                // Only URLs ending exactly in jpg, JPG, png or PNG count as images. Mixed case
                // such as "Jpg" goes to BrowserActivity instead.
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                    // Mode 0, or mode 1 with netState 0, opens the image in ImageActivity. Mode
                    // -1, and mode 1 on other network states, ignore image taps.
                    int loadMode = application.imageLoadMode;
                    if (loadMode ==  0) {
                        Intent intent = new Intent(SpecialColumnNewsDetailActivity.this, ImageActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }else if (loadMode ==  -1) {

                    }
                    else if (loadMode ==  1) {
                        if (application.netState == 0) {
                            Intent intent = new Intent(SpecialColumnNewsDetailActivity.this, ImageActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                } else {
                    startActivity(new Intent(SpecialColumnNewsDetailActivity.this, BrowserActivity.class).putExtra("url", url));
                }
                return true;
            }
        });
    }

    /**
     * Fades the +1 icon in over 1000 ms and out over 500 ms in sequence, while sliding it up 100
     * pixels over 1500 ms, so the two tracks finish together. The listener marks the tapped view
     * selected when the set starts or repeats.
     */
    private void playZanAnimation(final View v) {
        addOneView.setVisibility(View.VISIBLE); // 显示 +1 图标
        final AnimatorSet zanSet = new AnimatorSet();
        final AnimatorSet offsetSet = new AnimatorSet();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(addOneView, "alpha", 0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        ObjectAnimator pinimaAnimation = ObjectAnimator.ofFloat(addOneView, "alpha", 1.0f, 0f);
        pinimaAnimation.setDuration(500);
        zanSet.play(alphaAnimation).before(pinimaAnimation);
        ObjectAnimator transAnimation = ObjectAnimator.ofFloat(addOneView, "translationY", 100f, 0f);
        transAnimation.setDuration(1500);
        offsetSet.playTogether(zanSet, transAnimation);
        offsetSet.end();
        offsetSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setSelected(true); // 点亮点赞按钮
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                v.setSelected(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * 显示评论底层布局
     */
    private void showReplyBoxView() {
        // Focus is requested before toggleKeyboard so the soft keyboard opens for the comment
        // field.
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    /**
     * 显示打赏布局
     */
    private void showRewardBox() {
        // The tip panel takes focus but opens no keyboard, since most choices are preset buttons.
        rewardLayout.setVisibility(View.VISIBLE);
        rewardLayout.startAnimation(showAnimation);
        rewardLayout.requestFocus();
    }

    /**
     * Also called with a null view by handler message 1 and by the back key. The article is
     * replaced with an empty page before the finish animation runs.
     */
    @OnClick(R.id.back)
    public void back(View view) {
        if (detailWebView != null) {
            detailWebView.loadData("", "text/html; charset=UTF-8", null);
        }
        finishWithAnim();
    }

    /**
     * 选择打赏金额（单位：分）
     */
    @OnClick({R.id.btn_reward_pay_two,
            R.id.btn_reward_pay_five,
            R.id.btn_reward_pay_ten,
            R.id.btn_reward_pay_twenty,
            R.id.btn_reward_pay_ifty,
            R.id.btn_reward_pay_hundred,
            R.id.btn_reward_pay_radom})
    public void btnReward(View view) {
        // Amounts are in the smallest currency unit, as the Javadoc says. For example,
        // btn_reward_pay_ten sends 500.
        switch (view.getId()) {
            case R.id.btn_reward_pay_five:
                requestReward(200);
                break;
            case R.id.btn_reward_pay_hundred:
                requestReward(5000);
                break;
            case R.id.btn_reward_pay_ifty:
                requestReward(2800);
                break;
            case R.id.btn_reward_pay_radom:
                String amount = randomRewardInput.getText().toString().trim();
                if (StringUtils.isEmpty(amount)) {
                    return;
                }
                // The custom amount is multiplied by 100 and truncated. For example, "12.5" gives
                // 1250. The watcher keeps this button clickable only for inputs from 1 to 256.
                requestReward((int) (Double.parseDouble(amount) * 100.0));
                break;
            case R.id.btn_reward_pay_ten:
                requestReward(500);
                break;
            case R.id.btn_reward_pay_twenty:
                requestReward(1000);
                break;
            case R.id.btn_reward_pay_two:
                requestReward(100);
                break;
        }
    }

    @OnClick({R.id.news_share,
            R.id.news_messages, // 评论跳转
            R.id.news_edit, // 评论输入
            R.id.news_house,
            R.id.tv_showallreply,
            R.id.topbar_more})
    public void clickBottom(View v) {
        // Drops taps that ClickUtils.isFastClick reports as too quick, so one tap cannot open two
        // screens or send two requests.
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {


            // 分享
            case R.id.news_share:
            case R.id.topbar_more:
                // shareContent comes from the base activity. It receives the article's mobile page
                // URL built from logid, plus the image URL and the abstract.
                shareContent(this, specialColumnDetail.getTitle(), "http://m.retailnews.example/blog/show.aspx?id=" + specialColumnDetail.getLogid(), 0, specialColumnDetail.getImageUrl(), specialColumnDetail.getAbstracts());
                break;
            case R.id.news_messages:// 评论
            case R.id.tv_showallreply:
                // Request code 501 lets onActivityResult add the number of comments posted on the
                // list screen to the badge.
                Intent intent = new Intent(SpecialColumnNewsDetailActivity.this, CommentListActivity.class);
                intent.putExtra("id", specialColumnDetail.getLogid());
                intent.putExtra("replyNum", replyNum);
                intent.putExtra("type", 29);
                startActivityForResult(intent, 501);
                break;
            case R.id.news_edit: //  评论输入
                replyMode = replyModeDirect;
                showReplyBoxView();
                break;
            case R.id.news_house: // 收藏
                // The selected state decides the direction. Selected means favorited, so the
                // request cancels (1); otherwise it adds (0). trackFavorite receives the same flag
                // before the request is sent.
                if (v.isSelected()) {
                    trackFavorite(true, specialColumnDetail.getTitle());
                    requestHouse(1);// 取消收藏
                }else {
                    trackFavorite(false, specialColumnDetail.getTitle());
                    requestHouse(0); // 收藏
                }
                break;
        }
    }

    @OnClick({R.id.layout_zan})
    /**
     * 点赞
     */
    public void clickGood(View view) {
        // Article likes work without a login. A selected view returns at once, which prevents a
        // second like.
        if (view.isSelected()) {
            return;
        }
        // 无论是否登录都可以点赞
        User currentUser = null;
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", contentId+"");
        String userId = "-1";
        if (currentUser != null) {
            userId = currentUser.getUserid();
            params.addBodyParameter("userid", currentUser.getUserid());
            params.addBodyParameter("netname", currentUser.getNetname());
        }
        params.addBodyParameter("type", "1");
        // ZanCallback type 0 saves the article-keyed GoodInfo row, but only after the server
        // accepts the like.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/portal/praise", params, new ZanCallback(0, contentId, userId));
        // 自增长UI
        zanCountView.setText("" + (specialColumnDetail.getZanNum() + 1));
        view.setSelected(true);
    }
    /**
     * 去微信支付
     */
    public void requestReward(final int total) {
        // Zero or negative amounts are ignored. Anonymous tips are allowed and send empty payer
        // fields.
        if (total <= 0) {
            return;
        }
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        try {
            // The dialog cannot be dismissed by tapping outside. PayCallback cancels it on both
            // success and failure.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("生成订单中...");
            dialog.show();
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("totalfee", ""+total); // 单位：分
            params.addBodyParameter("trade_type", "APP");
            if (currentUser != null) {
                params.addBodyParameter("drawee", currentUser.getUserid());
                params.addBodyParameter("drawname", currentUser.getNetname());
            }else{
                params.addBodyParameter("drawee", "");
                params.addBodyParameter("drawname", "");
            }
            // The payee is the article's author, so specialColumnDetail must already be loaded.
            params.addBodyParameter("payee", specialColumnDetail.getUserid());
            params.addBodyParameter("payname", specialColumnDetail.getNetname());
            params.addBodyParameter("objectId", specialColumnDetail.getLogid() + "");
            params.addBodyParameter("cmtype", "29");
            http.send(HttpRequest.HttpMethod.POST, "https://newapi.retailnews.example/api/portal/WXReward", params, new PayCallback(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打赏
     *
     * @param view
     */
    @OnClick(R.id.btn_detail_reward)
    public void doReward(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        showRewardBox();
    }

    @Override
    public void onViewClicked(View view) {
        // Performs the same favorite toggle as the news_house button, but without trackFavorite.
        // The selected state decides between cancel (1) and add (0).
        super.onViewClicked(view);
        if (newsHouseView.isSelected()) {
            requestHouse(1);// 取消收藏
        }else{
            requestHouse(0); // 收藏
        }
    }

    @Override
    public File getCacheDir() {
        // Any caller that asks this activity for its cache directory gets the application's
        // directory.
        return application.getCacheDir();
    }

    /**
     * 查看作者详情
     *
     * @param view
     */
    @OnClick({R.id.layout_author, R.id.top_bar_user_info})
    public void gotoAuthor(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The author screen is opened with getUid, not the getUserid value that bindDetail checks.
        startActivity(new Intent(SpecialColumnNewsDetailActivity.this, AuthorDetailActivity.class).putExtra("id", specialColumnDetail.getUid()));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles the codes that the ShareSDK listener in shareToPlatform posts through UIHandler:
        // 0 for cancel, 10 for success and -10 for failure. Returning false leaves the message to
        // any later handling.
        switch (msg.what) {
            case 0:
                showToast("分享取消");
                break;
            case 10:
                showToast("分享成功");
                break;
            case -10:
                showToast("分享失败");
                break;
        }
        return false;
    }



    public void shareToPlatform(int type, String targetUrl, String title, String describe) {
        Platform platform = null;
        // Type 0 selects the WeChat chat platform and 1 selects Moments. Any other value leaves
        // platform null, and nothing is shared.
        if (type == 0) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        }
        if (type == 1) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }

        if (platform != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    UIHandler.sendEmptyMessage(-10, SpecialColumnNewsDetailActivity.this);
                }

                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    UIHandler.sendEmptyMessage(10, SpecialColumnNewsDetailActivity.this);
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    UIHandler.sendEmptyMessage(0, SpecialColumnNewsDetailActivity.this);
                }
            });
            // Picks the ShareParams class by platform name. Both branches share a webpage card
            // with the app icon as its image.
            if (platform.getName().equals("Wechat")) {
                Wechat.ShareParams  wxShareParams = new Wechat.ShareParams();

                //设置分享的数据
                wxShareParams.setShareType(Platform.SHARE_WEBPAGE);
                wxShareParams.setTitle(title);
                wxShareParams.setText(describe);
                wxShareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));//这里用的应用的Icon

                //设置分享的点击后跳转的URL地址
                wxShareParams.setUrl(targetUrl);

                //进行分享
                platform.share(wxShareParams);
            }else if (platform.getName().equals("WechatMoments")){
                WechatMoments.ShareParams wxCircleShareParams = new WechatMoments.ShareParams();

                //同上
                wxCircleShareParams.setShareType(Platform.SHARE_WEBPAGE);
                wxCircleShareParams.setTitle(title);
                wxCircleShareParams.setText(describe);
                wxCircleShareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

                wxCircleShareParams.setUrl(targetUrl);
                platform.share(wxCircleShareParams);
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 137 and 138 come back from the login prompts. After a successful login, the interrupted
        // favorite is repeated as an add, or the comment is sent again; its text is still in the
        // box because reply() returned before clearing it.
        super.onActivityResult(requestCode, resultCode, data);
        // 添加收藏
        if (requestCode == 137 && resultCode == RESULT_OK) {
            requestHouse(0);
        }else if (requestCode == 138 && resultCode == RESULT_OK) {
            reply(null);
        } else if (requestCode == 501 && resultCode == RESULT_OK && data != null) {
            // The comment list screen returns how many comments were added there, or 0 when the
            // extra is missing.
            int addReplynum = data.getIntExtra("currentReplyNum", 0);
            replyNum = replyNum + addReplynum;
            if (replyNum!=0) {
                commentNumView.setVisibility(View.VISIBLE);
                commentNumView.setText(""+replyNum);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_news_detail);
        // Views must be injected before anything touches the annotated fields, including the init
        // calls below.
        ViewUtils.inject(this);
        layoutInflater = LayoutInflater.from(this);

        baseContext = this;

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_80_60) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_80_60) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444) // 设置图片的解码类型
                .build();

        loadingDialog = new TransparentDialog(this);
        // daoConfig comes from the base activity. It is the same store that DetailCallback writes
        // the article to for offline reading.
        dbUtils = DbUtils.create(daoConfig);
        findViewById(R.id.scroll_layout).setOverScrollMode(View.OVER_SCROLL_NEVER);

        initWebView();
        initAnimations(); // 动画资源加载
        initRewardWatcher(); // 打赏输入监听
        // contentId is read before any load, because both the network and the offline paths key on
        // it.
        contentId = getIntent().getIntExtra("id", 0);
        registerPayReceiver();
        // netState -1 takes the offline path: the article saved by a previous DetailCallback is
        // read back by id, and the same handler messages are posted (0 when found, 1 otherwise).
        if (application.netState != -1) {
            loadDetail();
        } else {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        specialColumnDetail = dbUtils.findById(SpecialColumnDetail.class, contentId);
                        if (specialColumnDetail != null) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.obtainMessage(1, "未找到相关数据").sendToTarget();
                        }
                    } catch (DbException e) {
                        handler.obtainMessage(1, "数据库查询异常").sendToTarget();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued messages first, so no bindDetail or toast runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        unregisterReceiver(payReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the reply panel first, then the tip panel, and only then leaves. The key is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyBox();
                return true;
            }
            if (rewardLayout.getVisibility() ==  View.VISIBLE) {
                hideRewardBox();
                return true;
            }
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces getIntent(). contentId and the shown article stay as they are.
        setIntent(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        // From API 11 onPause is public. Older versions reach the hidden method by reflection, and
        // any failure is only logged.
        if (Build.VERSION.SDK_INT >= 11) {
            detailWebView.onPause();
        } else {
            try {
                Method m = WebView.class.getMethod("onPause");
                m.invoke(detailWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // Mirror of onPause: the WebView is resumed directly from API 11 and by reflection below
        // it.
        if (Build.VERSION.SDK_INT >= 11) {
            detailWebView.onResume();
        } else {
            try {
                Method m = WebView.class.getMethod("onResume");
                m.invoke(detailWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page or resource load still running when the screen is no longer visible.
        detailWebView.stopLoading();
    }

    @OnClick(R.id.reply)
    /**
     * 提交评论
     */
    public void reply(View view) {
        // The local variable shadows the field, so this read does not update currentUser.
        User currentUser = null;
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        final String content = replyContent.getEditableText().toString();
        // Empty content is checked before login, so a logged-out user with nothing typed sees the
        // empty-content message instead of the login screen.
        if (StringUtils.isEmpty(content)) {
            showToast("评论内容不能为空");
            return;
        }
        if (currentUser == null) {
            showToast(getResources().getString(R.string.login_sumit));
            // Request code 138 makes onActivityResult call reply(null) again after a successful
            // login.
            startActivityForResult(new Intent(this, LoginAndRegisterActivity.class).putExtra("tag", 0), 138);
            return;
        }
        // newComment is filled before the request so that addMyReplyView can render it once
        // ReplyCallback reports success.
        newComment = new Comment();
        newComment.setContent(content);
        newComment.setUserid(currentUser.getUserid());
        newComment.setName(currentUser.getNetname());
        newComment.setFace(currentUser.getMyface());
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("logid", contentId + "");
        // Target fields are sent only in nested mode with a target set. A direct comment leaves
        // them out, even if an earlier target is still stored.
        if (replyMode == replyModeNested && replyTarget != null) {
            params.addBodyParameter("replyId", "" + replyTarget.getId());
            params.addBodyParameter("ruserid", "" + replyTarget.getUserid());
            params.addBodyParameter("rname", "" + replyTarget.getName());
            params.addBodyParameter("rcontent", "" + replyTarget.getContent());
        }
        params.addBodyParameter("content", content);
        params.addBodyParameter("device", "" + "Android");
        params.addBodyParameter("userId", currentUser.getUserid());
        params.addBodyParameter("nickName", currentUser.getNetname());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/portal/BlogReply", params, new ReplyCallback());
        // The box is cleared as soon as the request is sent, before the server answers.
        replyContent.setText("");
    }

    @OnClick({R.id.btn_reply_cancle, R.id.reply_background})
    public void replyCancle(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        hideReplyBox();
    }

    @OnClick({R.id.reward_cancle_layout, R.id.reward_cancle})
    public void rewardCancle(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        hideRewardBox();
    }

    @OnClick({R.id.layout_wechat_share, R.id.layout_wechatmoments_share})
    public void share(View view) {
        if (specialColumnDetail==null) {
            return;
        }
        if (view.getId() == R.id.layout_wechat_share) {
            // Both targets share the article page built from contentId, with the title used as
            // both the title and the description.
            shareToPlatform(0, "http://m.retailnews.example/blog/show.aspx?id=" + contentId, specialColumnDetail.getTitle(),
                    specialColumnDetail.getTitle());
        }else if (view.getId() == R.id.layout_wechatmoments_share) {
            shareToPlatform(1, "http://m.retailnews.example/blog/show.aspx?id=" + contentId, specialColumnDetail.getTitle(), specialColumnDetail.getTitle());
        }
    }

    /**
     * The empty handler consumes taps on the loading overlay, so they do not reach the views
     * beneath it while the article loads.
     */
    @OnClick(R.id.process_layout)
    public void intercept(View view) {
    }

    // 请求支付回调
    public class PayCallback extends RequestCallBack<String> {
        /**
         * The "generating order" dialog from requestReward, cancelled here when the response
         * arrives.
         */
        private ProgressDialog dialog;

        public PayCallback(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onFailure(HttpException error, final String msg) {
            if (dialog != null) {
                dialog.cancel();
            }
            // Posts the error text with message code 7.
            handler.obtainMessage(7, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info", response.result);
            if (dialog != null) {
                dialog.cancel();
            }
            // Parsing runs off the main thread. On an empty error message the order is turned into
            // a WeixinPay and handed to the WeChat SDK from this same background thread.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jobj = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(jobj);
                        if (StringUtils.isEmpty(errorMsg)) {
                            // 下单成功
                            WeixinPay wxPay = EntityJsonParser.parseWeixinPay(jobj);
                            payWithWeixin(wxPay);
                        } else {
                            handler.obtainMessage(7, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(7, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    // 详情请求回调
    public class DetailCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, final String msg) {
            handler.obtainMessage(1, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info", response.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The "Data" array is stored as relateJsonStr for bindDetail's related
                        // links. If the key is missing or not an array, getJSONArray throws, and
                        // the JSON error branch closes the screen.
                        JSONObject jobj = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(jobj);
                        if ("".equals(errorMsg)) {
                            specialColumnDetail = EntityJsonParser.parseSpecialColumnDetail(jobj);
                            JSONArray relatieJsonArray = jobj.getJSONArray("Data");
                            if (relatieJsonArray!=null) {
                                specialColumnDetail.setRelateJsonStr(relatieJsonArray.toString());
                            }
                            // Message 0 is posted before the content is rewritten by the two
                            // HtmlTextUtils passes and saved. The saved row is what the offline
                            // path in onCreate reads back.
                            handler.sendEmptyMessage(0);
                            specialColumnDetail.setContent(HtmlTextUtils.fixLssizeImages(HtmlTextUtils.fixImageLinks(specialColumnDetail.getContent())));
                            dbUtils.saveOrUpdate(specialColumnDetail);
                        } else {
                            handler.obtainMessage(1, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                        // A database failure is only logged. The article has already been sent to
                        // the handler for display.
                        Log.i("info", e.toString());
                    }
                }
            });
        }
    }

    /**
     * 点赞或评论点赞
     *
     */
    public class ZanCallback extends RequestCallBack<String> {
        /**
         * zanType 0 is an article like and 1 is a comment like. targetId is the logid or the
         * comment id, and userId is the liker's id, or "-1" when logged out.
         */
        private int zanType; // 0 文章 1 评论点赞
        private int targetId;
        private String userId;
        public ZanCallback(int type, int targetId, String userId) {
            zanType = type;
            this.targetId = targetId;
            this.userId = userId;
        }
        @Override
        public void onFailure(HttpException error, final String msg) {
            handler.obtainMessage(5, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info", response.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jobj = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(jobj);
                        if ("".equals(errorMsg)) {
                            // The argument order picks one of two GoodInfo constructors, by the
                            // String and int parameter types. bindDetail looks article rows up by
                            // contentID, and showReplyList looks comment rows up by replyID.
                            if (zanType == 0) {
                                dbUtils.save(new GoodInfo(userId, targetId));
                            }else {
                                dbUtils.save(new GoodInfo(targetId, userId));
                            }
                        } else {
                            // A rejected like saves no local row, so the selected state it showed
                            // is lost when the view is next rebuilt.
                            handler.obtainMessage(5, "点赞失败").sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                    }
                }
            });
        }
    }

    /**
     * 收藏
     *
     */
    public class FavoriteCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException e, final String msg) {
            handler.obtainMessage(5, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info", response.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jobj = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(jobj);
                        if ("".equals(errorMsg)) {
                            // A numeric Msg is the new favorite id, so the response is taken as an
                            // add and a HouseInfo row is saved for the current user. Any other Msg
                            // is taken as a cancel, and the row with the stored houseId is
                            // deleted.
                            String houseMsg = jobj.getString("Msg");
                            if (StringUtils.isNumeric(houseMsg)) {
                                // 添加收藏
                                houseId = Integer.parseInt(houseMsg);
                                // currentUser was set by requestHouse before the request was sent,
                                // because requestHouse returns early when no user is stored.
                                dbUtils.save(new HouseInfo(houseId, contentId, currentUser.getUserid(), specialColumnDetail.getTitle(), 29, specialColumnDetail.getNetname(),"",specialColumnDetail.getAddtime(),""));
                                handler.obtainMessage(4, "收藏成功").sendToTarget();
                            } else {
                                // 取消收藏
                                handler.obtainMessage(4, "取消收藏").sendToTarget();
                                dbUtils.deleteById(HouseInfo.class, houseId);
                            }
                        } else {
                            handler.obtainMessage(5, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                    }
                }
            });
        }
    }

    /**
     * 评论回调
     */
    public class ReplyCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, final String msg) {
            handler.obtainMessage(3, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jobj = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(jobj);
                        if ("".equals(errorMsg)) {
                            // 评论成功，更新评论id
                            newComment.setId(EntityJsonParser.getNewId(jobj));
                            handler.obtainMessage(2, "评论成功").sendToTarget();
                        } else {
                            handler.obtainMessage(3, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 评论列表请求回调
     */
    public class CommentListCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException e, final String msg) {
            handler.obtainMessage(5, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jobj = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(jobj);
                        if ("".equals(errorMsg)) {
                            // The parsed page, at most three comments as loadReplies asks, goes to
                            // the main thread as message 6 for showReplyList.
                            List<Comment> commentList = EntityJsonParser.parseCommentList(jobj);
                            handler.obtainMessage(6, commentList).sendToTarget();
                        } else {
                            handler.obtainMessage(5, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }
}
