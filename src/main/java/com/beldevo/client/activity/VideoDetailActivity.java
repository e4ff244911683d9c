/*
 * Shows one video item's detail page. On create it fetches the detail over HTTP, or reads the
 * cached database row when netState is -1, and parses it on a background thread. The parsed result
 * goes to the main-thread handler, which fills the text views and loads the video URL into an
 * HTML5 web view. Commenting and toggling the favorite ("house") state send POST requests whose
 * callbacks parse the JSON off the UI thread and report back through handler codes 0 to 5. When no
 * user is stored, the login screen is opened and onActivityResult replays the interrupted action.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.DateUtils;
import app.util.StringUtils;
import app.widget.TransparentDialog;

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
import com.beldevo.client.entity.HouseInfo;
import com.beldevo.client.entity.User;
import com.beldevo.client.entity.VideoDetail;
import com.beldevo.client.view.HTML5WebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseBDMDActivity {
    @ViewInject(R.id.detail_introduction) private TextView introView;
    @ViewInject(R.id.detail_title) private TextView titleView;
    @ViewInject(R.id.comment_num) private TextView commentCountView;
    @ViewInject(R.id.detail_time) private TextView timeView;
    @ViewInject(R.id.process_layout) private View processLayout;
    @ViewInject(R.id.news_house) private View houseButton;
    @ViewInject(R.id.webview_container) private FrameLayout webviewContainer;
    @ViewInject(R.id.reply_layout) private View replyLayout;
    @ViewInject(R.id.reply_content) private EditText replyInput;

    /**
     * Refreshed from the first stored User row before each favorite submit and in populateViews;
     * FavoriteCallback reads it when saving the local favorite row.
     */
    public User currentUser = null;
    private VideoDetail videoDetail; // 视频详情
    private int videoId;             // 新闻（视频）ID
    /**
     * Server-side favorite id, taken from the local HouseInfo fid in populateViews or from a
     * numeric Msg after a successful add; sent as houseID when cancelling and used as the key when
     * deleting the local row.
     */
    private int houseId;             // 从房屋表取出的新闻收藏表对应新闻ID
    /**
     * Lets message 0 hide the loading overlay only the first time it arrives.
     */
    private boolean firstLoad = true;
    /**
     * Starts from the detail's replyNum and grows with local comments and counts returned by the
     * comment list.
     */
    private int commentNum;          // 评论数
    private TransparentDialog loadingDialog;
    private DbUtils dbUtils;         // 数据库操作类
    private HTML5WebView webView;
    /**
     * Slide-in and slide-out animations for the reply panel, built once in initAnimations.
     */
    private Animation showAnim, hideAnim;

    /** 接收各种消息并做出相应的处理 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: // 解析新闻或视频详情成功
                populateViews();
                if (isFirstLoad()) {
                    setFirstLoad(false);
                    getProcessLayout().setVisibility(View.GONE);
                }
                break;
            case 1: // 加载新闻或视频详情失败
                // Both network and database failures end here, so a failed load always closes the
                // page after the toast.
                showToast(msg.obj.toString());
                back(null);
                break;
            case 2: // 评论成功
                if (getCommentNum() != 0) {
                    getCommentCountView().setVisibility(View.VISIBLE);
                    getCommentCountView().setText("" + incrementCommentNum());
                }
                showToast(msg.obj.toString());
                closeReplyPanel();
                break;
            case 3: // 评论失败
                showToast(msg.obj.toString());
                closeReplyPanel();
                break;
            case 4: // 收藏的新闻提交成功
                getLoadingDialog().dismiss();
                showToast(msg.obj.toString());
                // Flips the selection only after the server accepted the change; clickBottom and
                // onViewClicked read this state to choose action 1 (cancel) or 0 (add).
                if (getHouseButton().isSelected()) {
                    getHouseButton().setSelected(false);
                } else {
                    getHouseButton().setSelected(true);
                }
                break;
            case 5: // 收藏提交失败
                getLoadingDialog().dismiss();
                showToast(msg.obj.toString());
                break;
            }
        }
    };

    private void closeReplyPanel() {
        hideReplyPanel();
    }

    private int getCommentNum() {
        return commentNum;
    }

    private int incrementCommentNum() {
        return ++commentNum;
    }

    private TextView getCommentCountView() {
        return commentCountView;
    }

    private TransparentDialog getLoadingDialog() {
        return loadingDialog;
    }

    private View getHouseButton() {
        return houseButton;
    }

    /** 返回按钮:清空webview的内容并且立即退出视频详情页面 */
    @OnClick(R.id.back)
    public void back(View v) {
        // Loading an empty page into the web view stops any playing video before the activity
        // finishes.
        if (webView != null) {
            webView.loadData("", "text/html; charset=UTF-8", null);
        }
        finishWithAnim();
    }

    @OnClick({ R.id.news_house, R.id.news_edit, R.id.news_messages, R.id.news_share, R.id.topbar_more })
    public void clickBottom(View v) {
        // Taps that ClickUtils.isFastClick reports as too fast are ignored.
        if (!ClickUtils.isFastClick()) {
            switch (v.getId()) {
            case R.id.news_messages:
                Intent intent = new Intent(this, CommentListActivity.class);
                // Request code 501 lets onActivityResult add the count of comments posted in the
                // list screen.
                intent.putExtra("id", videoDetail.getId());
                intent.putExtra("type", 2);
                startActivityForResult(intent, 501);
                break;
            case R.id.topbar_more:
            case R.id.news_share:
                // The share link is built from the detail id, and the image comes from the
                // "imgUrl" extra of the launching intent.
                shareContent(VideoDetailActivity.this, videoDetail.getTitle(), "http://m.retail-news.example/video/show.aspx?id=" + videoDetail.getId(), 0, getIntent().getStringExtra("imgUrl"),
                        videoDetail.getTitle());
                break;
            case R.id.news_edit:
                showReplyPanel();
                break;
            case R.id.news_house:
                // Selected means already favorited, so action 1 cancels; unselected sends 0 to
                // add. trackFavorite gets true when cancelling.
                if (v.isSelected()) {
                    trackFavorite(true, videoDetail.getTitle());
                    submitCollect(1);
                } else {
                    trackFavorite(false, videoDetail.getTitle());
                    submitCollect(0);
                }
                break;
            }
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Uses the same selection-to-action mapping as the favorite button in clickBottom.
        if (houseButton.isSelected()) {
            submitCollect(1);
        } else {
            submitCollect(0);
        }
    }

    @Override
    public File getCacheDir() {
        // Returns the application's cache directory instead of the activity's own.
        return application.getCacheDir();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 137 comes from submitCollect's login redirect and replays with action 0; 138 comes from
        // reply's redirect, and the typed text is still in the input because reply returned before
        // clearing it.
        if (requestCode == 137 && resultCode == RESULT_OK) {
            submitCollect(0);
        } else if (requestCode == 138 && resultCode == RESULT_OK) {
            reply(null);
        } else if (requestCode == 501 && resultCode == RESULT_OK && data != null) {
            // 获取从评论列表传回来的评论数目并相应地改变页面的评论数目显示
            int currentReplyNum = data.getIntExtra("currentReplyNum", 0);
            // Example: a page showing 3 comments that gets currentReplyNum 2 back now shows 5.
            commentNum += currentReplyNum;
            if (commentNum != 0) {
                getCommentCountView().setVisibility(View.VISIBLE);
                getCommentCountView().setText("" + commentNum);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_video_detail);
        ViewUtils.inject(this);
        baseContext = this;
        loadingDialog = new TransparentDialog(this);
        webView = new HTML5WebView(this);
        initAnimations();

        // Uses daoConfig from the base activity; this DbUtils instance serves both the offline
        // lookup and the favorite and user queries.
        dbUtils = DbUtils.create(daoConfig);
        // A missing "id" extra gives 0, for which loadVideoDetail sends no request.
        videoId = getIntent().getIntExtra("id", 0);
        Log.i("info", videoId + "");

        if (application.netState != -1) {
            loadVideoDetail();
        } else {
            // Offline path: reads the VideoDetail cached by an earlier successful load, keyed by
            // the same id.
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        setVideoDetail(getDbUtils().findById(VideoDetail.class, getVideoId()));
                        if (getVideoDetail() != null) {
                            getHandler().sendEmptyMessage(0);
                        } else {
                            getHandler().obtainMessage(1, "未找到相关数据").sendToTarget();
                        }
                    } catch (DbException e) {
                        getHandler().obtainMessage(1, "数据库查询异常").sendToTarget();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued messages so a callback that finishes after destruction does not update
        // views of a finished activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the reply panel first, then a full-screen custom view, and only then leaves
        // the page; the key is consumed in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (replyLayout.getVisibility() == View.VISIBLE) {
                hideReplyPanel();
                return true;
            } else {
                if (webView.inCustomView()) {
                    webView.hideCustomView();
                    return true;
                } else {
                    back(null);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent, so later getIntent calls such as the share image read
        // the new extras; the shown detail is not reloaded.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 11 and above onPause is called directly; older releases reach it by reflection,
        // and any failure is only printed.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        } else {
            try {
                WebView.class.getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        } else {
            try {
                WebView.class.getMethod("onResume").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load still running when the activity is no longer visible.
        webView.stopLoading();
    }

    @OnClick(R.id.reply)
    public void reply(View v) {
        User user = null;
        try {
            // A database error leaves user null, so it is handled as logged out.
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        String content = replyInput.getEditableText().toString();
        // Empty input is rejected before the login check, so an empty comment never opens the
        // login screen.
        if (StringUtils.isEmpty(content)) {
            showToast("评论内容不能为空");
            return;
        } else {
            if (user == null) {
                showToast(getResources().getString(R.string.login_sumit));
                // Returns before the input is cleared, so the replay from code 138 sends the same
                // text.
                startActivityForResult(new Intent(this, LoginAndRegisterActivity.class).putExtra("tag", 0), 138);
                return;
            }
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", videoId + "");
            params.addBodyParameter("content", content);
            params.addBodyParameter("type", "2");
            params.addBodyParameter("userId", user.getUserid());
            params.addBodyParameter("nickName", user.getNetname());
            // ReplyCallback gets the result; the input is cleared right after sending, without
            // waiting for the response.
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retail-news.example/api/portal/reply", params, new ReplyCallback());
        }
        replyInput.setText("");
    }

    /** 隐藏回复评论页面 */
    @OnClick({ R.id.btn_reply_cancle, R.id.reply_background })
    public void replyCancle(View v) {
        // Fast repeated taps are ignored so one tap does not start two hide animations.
        if (ClickUtils.isFastClick()) {
            return;
        }
        hideReplyPanel();
    }

    /** 拦截点击事件，不做处理 */
    @OnClick(R.id.process_layout)
    public void intercept(View v) {
    }

    /** 收藏或取消收藏 */
    private void submitCollect(int type) {
        // type 0 adds the favorite and type 1 cancels it; a stored user is required before
        // anything is sent.
        try {
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (currentUser == null) {
            showToast(getResources().getString(R.string.login_house));
            startActivityForResult(new Intent(this, LoginAndRegisterActivity.class).putExtra("tag", 0), 137);
            return;
        }
        // 提交，更新新闻收藏列表
        loadingDialog.show();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // houseID is sent only when cancelling, because an add has no server id yet.
        if (type == 1) {
            params.addBodyParameter("houseID", houseId + "");
        }
        // Reads videoDetail rather than videoId, so this needs a loaded detail.
        params.addBodyParameter("contentID", videoDetail.getId() + "");
        params.addBodyParameter("title", videoDetail.getTitle());
        params.addBodyParameter("action", type + "");// 0表示收藏，1表示取消收藏
        params.addBodyParameter("userId", currentUser.getUserid());
        params.addBodyParameter("type", 2 + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retail-news.example/api/portal/house", params, new FavoriteCallback());
    }

    /** 初始化评论栏的飞入飞出动画，动画时长为300ms */
    private void initAnimations() {
        // Starts one full own width to the right (1.0 relative to self) and slides to its resting
        // place.
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnim.setDuration(300);
        // Mirror of showAnim: moves from the resting place to one full width to the right.
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        hideAnim.setDuration(300);
    }

    private void loadVideoDetail() {
        // Id 0 means no id was passed; nothing is requested and the loading overlay stays up.
        if (videoId == 0) {
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The id goes in the query string because this request is a GET.
        params.addQueryStringParameter("id", videoId + "");
        
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retail-news.example/api/portal/videodetail", params, new VideoDetailCallback());
    }

    // 填充页面控件
    private void populateViews() {
        // 查找新闻是否已经被收藏过 并获取与其对应的fid
        try {
            // Restores favorite state from the local table: a HouseInfo row whose dataID equals
            // videoId and whose userId matches the stored user marks the button selected and
            // supplies houseId.
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                // 当前新闻是否已经被收藏，若收藏用户不为空且收藏新闻的信息不为空，表示该新闻已被收藏过
                HouseInfo house = dbUtils.findFirst(Selector.from(HouseInfo.class).where("dataID", "=", videoId)
                        .and("userId", "=", currentUser.getUserid()));
                if (house != null) {
                    houseId = house.getFid();
                    houseButton.setSelected(true);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The comment badge stays hidden when the count is zero.
        commentNum = videoDetail.getReplyNum();
        if (commentNum != 0) {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText("" + commentNum);
        }
        // The detail time is shown in DateUtils' short relative form.
        timeView.setText(DateUtils.formatRelativeShort(videoDetail.getTime()));
        titleView.setText(videoDetail.getTitle());
        introView.setText(videoDetail.getIntroduction());
        webView.loadUrl(videoDetail.getVideoUrl());
        // The web view's layout is attached here, after its URL has been set.
        webviewContainer.addView(webView.getLayout());
    }

    /** 显示回复评论页面 */
    private void showReplyPanel() {
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnim);
        replyInput.requestFocus();
        // Focus is requested before toggling the keyboard so the keyboard opens for the reply
        // input.
        toggleKeyboard(replyInput);
    }

    /** 隐藏回复评论页面 */
    private void hideReplyPanel() {
        // Set GONE before starting hideAnim, which turns the slide-out effect on.
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnim);
        hideKeyboard(replyInput);
    }

    private Handler getHandler() {
        return handler;
    }

    private boolean isFirstLoad() {
        return firstLoad;
    }

    private void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    private DbUtils getDbUtils() {
        return dbUtils;
    }

    private View getProcessLayout() {
        return processLayout;
    }

    private VideoDetail getVideoDetail() {
        return videoDetail;
    }

    private void setVideoDetail(VideoDetail videoDetail) {
        this.videoDetail = videoDetail;
    }

    private int getVideoId() {
        return videoId;
    }

    private int getHouseId() {
        return houseId;
    }

    private void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    /** 评论提交回调 */
    public class ReplyCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException exception, String msg) {
            // A transport failure passes the library message as code 3, which toasts it and closes
            // the panel.
            getHandler().obtainMessage(3, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsing runs off the UI thread; an empty string from getErrorMessage
                        // means success.
                        JSONObject result = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMsg)) {
                            getHandler().obtainMessage(2, "评论成功").sendToTarget();
                        } else {
                            getHandler().obtainMessage(3, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        getHandler().obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /** 新闻收藏表提交回调 */
    public class FavoriteCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException exception, String msg) {
            getHandler().obtainMessage(5, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            // Logs the raw response body before it is parsed.
            Log.i("info", response.result);
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMsg)) {
                            // 请求成功
                            String msg = result.getString("Msg"); // 获取信息，收藏时返回数值
                            // A numeric Msg is taken as a successful add carrying the new favorite
                            // id, which is saved with the video id, user, title and time; any
                            // other Msg is handled as a cancellation and deletes the local row
                            // keyed by houseId.
                            if (StringUtils.isNumeric(msg)) {// 收藏
                                setHouseId(Integer.parseInt(msg));
                                // 成功后才将新闻插入到新闻收藏表中
                                getDbUtils().save(new HouseInfo(getHouseId(), getVideoId(), currentUser.getUserid(), getVideoDetail().getTitle(), 0, "", "", getVideoDetail().getTime(), ""));
                                // 成功后提醒用户
                                getHandler().obtainMessage(4, "收藏成功").sendToTarget();
                            } else {
                                // 提醒用户取消收藏
                                getHandler().obtainMessage(4, "取消收藏").sendToTarget();
                                // 成功后将新闻从新闻收藏表中删除
                                getDbUtils().deleteById(HouseInfo.class, getHouseId());
                            }
                        } else {
                            // A server-side error text is toasted through code 5, which also
                            // dismisses the loading dialog.
                            getHandler().obtainMessage(5, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        getHandler().obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {}
                }
            });
        }
    }

    /** 视频详情加载请求回调接口 */
    public class VideoDetailCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException exception, String msg) {
            getHandler().obtainMessage(1, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(response.result);
                        String errorMsg = EntityJsonParser.getErrorMessage(result);
                        if ("".equals(errorMsg)) { // 请求成功，解析视频详情，不存在则添加，存在则更新
                            // The detail is stored and message 0 sent before saveOrUpdate, so the
                            // page fills even if caching fails; the cached row feeds the offline
                            // path in onCreate.
                            VideoDetail detail = EntityJsonParser.parseVideoDetail(result);
                            setVideoDetail(detail);
                            getHandler().sendEmptyMessage(0);
                            getDbUtils().saveOrUpdate(getVideoDetail());
                        } else { // 请求失败需要提醒用户
                            getHandler().obtainMessage(1, errorMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // A malformed response closes the page through code 1 with the parse error
                        // text.
                        getHandler().obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {
                        // Database errors are only logged, since message 0 has already been sent
                        // and the page is shown anyway.
                        Log.i("info", e.toString());
                    }
                }
            });
        }
    }
}
