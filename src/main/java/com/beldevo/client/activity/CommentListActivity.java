/*
 * Shows a paged list of comments for the item named by the intent extras "id" and "type", and lets
 * the user post a comment, reply to a comment, and upvote the comment they just posted. HttpUtils
 * callbacks parse each JSON response in runInBackground and post a numbered Message to
 * messageHandler, which changes the list and the views on the main thread. The loading,
 * refreshing, pageNo and loadCallback fields work together to serialise page loads. The
 * newComment, replyMode and replyTarget fields carry one post from reply() through
 * PostReplyCallback into bindHeaderView(). The replyCount field is returned to the caller by
 * back().
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.AppGlobals;
import app.json.EntityJsonParser;
import app.adapter.CommentAdapter2;
import app.util.ClickUtils;
import app.util.IpUtils;
import app.util.StringUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.GoodInfo;
import com.beldevo.client.entity.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {


    @ViewInject(R.id.reply_content)
    private EditText replyContent;

    @ViewInject(R.id.index_list)
    private PullToRefreshListView commentList;

    @ViewInject(R.id.sofa_layout)
    private View sofaLayout;

    @ViewInject(R.id.reply_layout)
    private View replyLayout;

    @ViewInject(R.id.show_num)
    private TextView commentCountView;

    @ViewInject(R.id.process_layout)
    private View processLayout;

    /**
     * Item id read from the "id" extra, which defaults to 0; onCreate calls finishWithAnim when it
     * is 0.
     */
    private int id;

    /**
     * Selects the endpoints: 29 sends the id as "logid" to the blog endpoints, and every other
     * value sends it as "id" together with "type".
     */
    private int type;


    /**
     * Created lazily by bindHeaderView to show the user's latest post; handler case 0 removes it
     * and sets it to null whenever a first page arrives.
     */
    private View headerView;

    public DisplayImageOptions imageOptions;


    //此标志位是为了加载进度而做的标志，因为第一次加载的时候显示等待圈，当加载完成后等待圈消失，外面的背影显示
    private boolean loadingFirst = true;

    /**
     * True while a list request is in flight; loadComments returns early while it is set, and the
     * last-item listener does not advance pageNo.
     */
    private boolean loading = false;
    /**
     * The most recent list callback; each LoadCommentsCallback compares itself with this field, so
     * responses to superseded requests are dropped.
     */
    private LoadCommentsCallback loadCallback;
    /**
     * When true, the next successful page replaces comments instead of being appended; it starts
     * true so the initial load behaves like a refresh.
     */
    private boolean refreshing = true;

    /**
     * 1-based page index sent with a fixed pageSize of 10, so the third page is requested as
     * pageNo=3&pageSize=10.
     */
    private int pageNo = 1;

    /**
     * Counts only the comments posted successfully on this screen; it is returned as
     * "currentReplyNum" and never added to the intent's "replyNum".
     */
    private int replyCount = 0;

    /**
     * Backing list shared with commentAdapter; only handler case 0 changes it, and it does so on
     * the main thread before notifyDataSetChanged.
     */
    private List<Comment> comments = new ArrayList<Comment>();

    private CommentAdapter2 commentAdapter;

    private User currentUser;

    private Animation showAnimation, hideAnimation;

    /**
     * Built by reply() before sending; PostReplyCallback sets its server id, and bindHeaderView
     * shows it. The header's buttons act only when its id is not -1.
     */
    private Comment newComment;

    /**
     * replyMode holds one of these two values; before any board is opened it is 0, which is
     * neither.
     */
    private final int sofaReplyMode = 2;

    private final int commentReplyMode = 1;

    //回复模式
    private int replyMode;

    /**
     * The comment being answered; it is null for a fresh comment, and then reply() sends no reply
     * fields.
     */
    private Comment replyTarget = null;

    /**
     * Message codes: 0 means a page loaded (obj is a List<Comment>), 1 means loading failed (a
     * toast, then the screen closes), 2 means a post succeeded, and 3 means a post failed. A code
     * with no case does nothing.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // 获取评论列表成功
                case 0:
                    // Clearing the flag here lets the next last-item event load the following
                    // page.
                    loading = false;
                    if (refreshing) {
                        comments.clear();
                        refreshing = false;
                    }
                    // Pages are appended in arrival order, so page 2 follows page 1 in the list.
                    comments.addAll((List<Comment>) msg.obj);
                    commentAdapter.notifyDataSetChanged();

                    //设置沙发帖子的显示与否
                    if (comments.size() == 0) {
                        sofaLayout.setVisibility(View.VISIBLE);
                    } else {
                        sofaLayout.setVisibility(View.GONE);
                    }

                    // A first page, from the initial load or a pull refresh, drops the local
                    // header post, ends the refresh indicator and scrolls back to the top.
                    if (pageNo == 1) {   //数据刷新的时候
                        if (headerView != null) {
                            commentList.getRefreshableView().removeHeaderView(headerView);
                            headerView = null;
                        }
                        commentList.onRefreshComplete();
                        //此时将listView 回调至顶部
                        commentList.getRefreshableView().smoothScrollToPosition(0);
                    }

                    //第一次加载数据完成后，底部等待圈消失，背后控件显示出来
                    if (loadingFirst) {
                        loadingFirst = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    break;

                //加载评论失败
                case 1:
                    // Any list failure, including one on a later page, leaves the screen through
                    // back(), so replyCount is still returned.
                    loading = false;
                    showToast(msg.obj.toString());
                    back(null);
                    break;

                //评论成功
                case 2:
                    //评论的总数
                    replyCount++;
                    //评论成功后的评论内容显示在头布局上
                    bindHeaderView();

                    showToast(msg.obj.toString());

                    // After a successful post the header shows at least one comment, so the
                    // empty-list placeholder is hidden.
                    if (sofaLayout.getVisibility() == View.VISIBLE) {
                        sofaLayout.setVisibility(View.GONE);
                    }
                    break;

                //评论失败
                case 3:
                    showToast(msg.obj.toString());
                    break;
            }

        }
    };

    /**
     * Every exit goes through here (the back button, the back key and load failure), always
     * setting RESULT_OK with the number of posts made here.
     */
    @OnClick(R.id.back)
    public void back(View v) {
        Intent intent = new Intent();
        intent.putExtra("currentReplyNum", replyCount);
        setResult(RESULT_OK, intent);
        finishWithAnim();
    }

    @OnClick({R.id.reply_layout, R.id.news_edit, R.id.sofa_tag, R.id.btn_reply_cancle})
    public void newsEdit(View view) {
        // Rapid repeated taps are dropped before any board change.
        if (ClickUtils.isFastClick()) return;
        switch (view.getId()) {
            //显示编写评论的对话框
            case R.id.sofa_tag:
            case R.id.news_edit:
                // A new top-level comment clears any earlier reply target, so reply() sends no
                // replyId or rname fields.
                this.replyTarget = null;
                this.replyMode = sofaReplyMode;
                showReplyBoard();
                break;
            //隐藏编写评论的对话框
            case R.id.btn_reply_cancle:
            case R.id.reply_layout:
                hideReplyBoard();
                break;
        }
    }

    /**
     * Empty on purpose: having a click listener makes the progress overlay consume taps, so they
     * do not reach the views beneath it while the first page loads.
     */
    @OnClick(R.id.process_layout)
    public void intercept(View view) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 请求返回码: 137
         * */
        if (requestCode == 137) {
            // 在评论界面登陆成功后执行
            if (resultCode == RESULT_OK) {
                // reply() returned without clearing replyContent when it opened the login screen,
                // so after a successful login this resubmits the same text.
                reply(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_comment);
        // Fills the @ViewInject fields and binds the @OnClick methods; it must run after
        // setContentView and before any injected field is used.
        ViewUtils.inject(this);

        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);

        // finishWithAnim does not return from onCreate, so the setup below still runs with id 0.
        if (id == 0) {
            finishWithAnim();
        }
        // 注册默认的LOAD IMG配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();


        // The count is taken once from "replyNum" and is not updated after posting. The calls
        // below must stay in this order: initList creates commentAdapter, which handler case 0
        // needs once loadComments returns data.
        commentCountView.setText("共" + getIntent().getIntExtra("replyNum", 0) + "条评论");

        // 初始化回复框动画
        initAnimations();
        // 初始化评论列表
        initList();
        /**
         * 用户点击评论文章后，根据intent传递的id和type来加载评论列表
         * */
        loadComments();

    }


    @Override
    public void onDestroy() {
        //释放资源
        messageHandler.removeCallbacksAndMessages(null);
        // Pending messages are removed so queued results do not reach views after destruction; a
        // background parse that finishes later can still post.
        super.onDestroy();
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through back() so the caller receives the result intent; other
        // keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示评论的底部Dialog
     */
    private void showReplyBoard() {
        // The board is made visible before the slide-in starts, then focus and the keyboard go to
        // the input.
        replyLayout.setVisibility(View.VISIBLE);
        replyLayout.startAnimation(showAnimation);
        replyContent.requestFocus();
        toggleKeyboard(replyContent);
    }

    /**
     * 隐藏评论的底部Dialog
     */
    private void hideReplyBoard() {
        replyLayout.setVisibility(View.GONE);
        replyLayout.startAnimation(hideAnimation);
        hideKeyboard(replyContent);
    }

    @OnClick(R.id.reply)
    public void reply(View view) {
        //获取编辑的文本内容
        String replyText = replyContent.getEditableText().toString();
        //还未编写评论内容
        if ("".equals(replyText)) {
            showToast("评论内容不能为空");
            return;
        }
        //判断是否登陆
        User user = null;
        // A DbException is only printed, so the user stays null and is treated as not logged in.
        try {
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        //如果用户还未登录
        if (user == null) {
            // Request code 137 is matched in onActivityResult, which reposts after the login
            // screen returns RESULT_OK.
            showToast(getResources().getString(R.string.login_sumit));
            Intent intent = new Intent(CommentListActivity.this,
                    LoginAndRegisterActivity.class).putExtra("tag", 0);
            //启动登录界面
            startActivityForResult(intent, 137);
            return;
        }
        //根据这四个参数构造评论实体，评论成功后显示在头布局上
        newComment = new Comment();
        newComment.setContent(replyText);
        newComment.setUserid(user.getUserid());
        newComment.setName(user.getNetname());
        newComment.setFace(user.getMyface());

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        //评论评论的时候需要传递被评论的人的这四个参数
        if (replyMode == commentReplyMode && replyTarget != null) {
            params.addBodyParameter("replyId", "" + replyTarget.getId());
            params.addBodyParameter("ruserid", "" + replyTarget.getUserid());
            params.addBodyParameter("rname", "" + replyTarget.getName());
            params.addBodyParameter("rcontent", "" + replyTarget.getContent());
        }
        params.addBodyParameter("content", replyText);
        //文章的评论和手机开博的评论接口不同，需要加以区分
        params.addBodyParameter("userId", user.getUserid());
        params.addBodyParameter("nickName", user.getNetname());
        // Exactly one branch runs: type 29 posts "logid" to the blog endpoint, and any other type
        // posts "type" and "id" to the portal endpoint.
        if (type != 29) {
            params.addBodyParameter("type", "" + type);
            params.addBodyParameter("id", "" + id);
            //文章评论
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.retailnews.example/api/portal/reply", params, new PostReplyCallback());
        } else if (type == 29) {
            params.addBodyParameter("logid", "" + id);
            //微开博评论
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.retailnews.example/api/portal/BlogReply", params, new PostReplyCallback());
        }


        // The board is hidden and the text cleared right after sending, without waiting for the
        // response.
        hideReplyBoard();
        replyContent.setText("");
    }


    /**
     * 点击相应Item提交的回复
     *
     * @param replyTarget 被回复的评论
     */
    public void replyToComment(Comment replyTarget) {
        // 显示回复编辑框
        showReplyBoard();
        // 设置为回复评论模式
        this.replyMode = commentReplyMode;
        // 指定被回复的评论对象
        this.replyTarget = replyTarget;
    }

    /**
     * Handles the response to a posted comment: a network failure or a server error becomes
     * message 3, and success becomes message 2.
     */
    public class PostReplyCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            messageHandler.obtainMessage(3, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            // JSON is parsed off the main thread; results reach the UI only through
            // messageHandler.
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObj);
                        if (("".equals(error))) {
                            // The id is set before message 2 is sent, so the header's upvote and
                            // reply buttons see the server id and not -1.
                            newComment.setId(EntityJsonParser.getNewId(jsonObj));
                            messageHandler.obtainMessage(2,"评论成功").sendToTarget();
                        } else {
                            messageHandler.obtainMessage(3,error).sendToTarget();
                        }
                    } catch (JSONException ex) {
                        // A response that is not valid JSON is reported as a post failure with a
                        // resource string.
                        messageHandler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * The adapter receives messageHandler and dbUtils and shares the comments list, so changes
     * made by the handler show after notifyDataSetChanged.
     */
    private void initList() {
        commentAdapter = new CommentAdapter2(this, comments,
                R.layout.link_comment_item,R.drawable.head, messageHandler, AppGlobals.dbUtils);
        commentList.setAdapter(commentAdapter);

        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting loading lets loadComments start even while a page request is pending;
                // that older request's callback no longer matches loadCallback and is ignored.
                pageNo = 1;
                refreshing = true;
                loading = false;
                loadComments();
            }
        });
        commentList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // While a page is loading, pageNo is not advanced, so fast scrolling cannot skip a
                // page.
                if (loading) {
                    return;
                }
                // pageNo advances before the request; a failed page closes the screen through
                // message 1.
                pageNo++;
                loadComments();
            }
        });
        // Over-scroll is turned off for the inner ListView.
        commentList.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Each move is relative to the board's own height over 300 ms: show slides up from one height
     * below into place, and hide slides from place down by one height.
     */
    private void initAnimations() {
        // 底部输入键盘的页面展示动画
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(300);
    }

    /**
     * 加载某一具体评论文章下的所有评论
     */
    private void loadComments() {
        // Only one list request runs at a time; onRefresh clears the flag first to force a new
        // one.
        if (loading) {
            return;
        }
        loading = true;
        // Replacing the field turns every earlier LoadCommentsCallback stale.
        loadCallback = new LoadCommentsCallback();
        //开始加载评论
        HttpUtils httpUtils = new HttpUtils();
        //禁用Http缓存
        httpUtils.configCurrentHttpCacheExpiry(0);
        // No cookie store is set for list requests.
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", "" + pageNo);
        params.addQueryStringParameter("pageSize", "10");
        /*
         *  文章评论使用同一个接口，微开博单独使用一个接口
         * */
        if (type != 29) {
            params.addQueryStringParameter("id", "" + id);
            params.addQueryStringParameter("type", "" + type);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.retailnews.example/api/portal/replylist", params, loadCallback);
        } else if (type == 29) {
            params.addQueryStringParameter("type", "0");
            params.addQueryStringParameter("logid", "" + id);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.retailnews.example/api/portal/ZLReplyList", params, loadCallback);
        }

    }


    /**
     * Parses one page of comments; only the callback that matches loadCallback reports, either as
     * message 0 with the list or as message 1 with an error.
     */
    public class LoadCommentsCallback extends RequestCallBack<String> {

        @Override
        public void onFailure(HttpException error, String msg) {
            // A superseded request's failure is ignored so it cannot close the screen.
            if (this != loadCallback) {
                return;
            }
            messageHandler.obtainMessage(1, getResources().getString(R.string.net_error)).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            // A superseded request's page is ignored so it cannot be mixed into a refreshed list.
            if (this != loadCallback) {
                return;
            }
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObj);
                        if (("".equals(error))) {
                            // The parsed list goes to handler case 0 as msg.obj.
                            List<Comment> cmtList = EntityJsonParser.parseCommentList(jsonObj);
                            messageHandler.obtainMessage(0, cmtList).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(1, error).sendToTarget();
                        }
                    } catch (JSONException ex) {
                        messageHandler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }


    /**
     * Reuses one header view, so each successful post overwrites the previous one; only the latest
     * local post is shown until a first page reload removes the header.
     */
    private void bindHeaderView() {

        if (headerView == null) {
            headerView = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.link_comment_item, null);
            // Added with null data and as selectable.
            commentList.getRefreshableView().addHeaderView(headerView,null,true);
        }

        // The avatar loads only when a face URL is present; otherwise the layout's default image
        // stays.
        if (!StringUtils.isEmpty(newComment.getFace())) {   // 头像
            ImageLoader.getInstance().displayImage(newComment.getFace(), (ImageView) headerView.findViewById(R.id.comment_head), imageOptions);
        }
        ((TextView) headerView.findViewById(R.id.comment_name)).setText(newComment.getName());
        ((TextView) headerView.findViewById(R.id.comment_content)).setText(newComment.getContent());

        // 评论时间
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm");
        // Uses the device clock at the moment the header is bound, as month-day and a 12-hour
        // hour:minute.
        String formatTime = sdf.format(new Date());
        ((TextView) headerView.findViewById(R.id.comment_time)).setText(formatTime);
        ((TextView) headerView.findViewById(R.id.tv_zan_num)).setText("0");
        // replyMode and replyTarget are read when the success message is handled, not when the
        // request was sent.
        if (this.replyMode == commentReplyMode) {
            // 回复来自哪一个评论
            headerView.findViewById(R.id.layout_reply_to).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.tv_reply_to)).setText(this.replyTarget.getName() + ":");
        } else {
            headerView.findViewById(R.id.layout_reply_to).setVisibility(View.GONE);
        }
        // 赞
        headerView.findViewById(R.id.layout_reply_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap counts: the view becomes selected and the count shows "1"
                // before the server responds, and later taps are ignored.
                if (!v.isSelected()) {
                    if (newComment.getId() != -1) {
                        v.setSelected(true);
                        ((TextView) headerView.findViewById(R.id.tv_zan_num)).setText("1");
                        upvoteComment(newComment.getId());
                    }
                }
            }
        });
        // 直接回复
        final Comment comment = newComment;
        headerView.findViewById(R.id.comment_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets comment mode and the target, then opens the board, like replyToComment.
                if (comment.getId() != -1) {
                    replyMode = commentReplyMode;
                    replyTarget = comment;
                    showReplyBoard();
                }
            }
        });
    }

    /**
     * 点赞评论
     */
    public void upvoteComment(int id) {

        // The user is re-read on each upvote; on a DbException the previous currentUser value
        // stays.
        try {
            currentUser = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        // When no user is found, "-1" goes to LikeCallback and the userid and netname fields are
        // left out.
        String userid = "-1";
        RequestParams params = new RequestParams();
        if (currentUser != null) {
            userid = currentUser.getUserid();
            params.addBodyParameter("userid", currentUser.getUserid());
            params.addBodyParameter("netname", currentUser.getNetname());
        }
        params.addBodyParameter("id", "" + id);
        // An empty string is sent when no IP address is available.
        params.addBodyParameter("ip", IpUtils.getIpAddress(this) != null ? IpUtils.getIpAddress(this) : "");
        params.addBodyParameter("device", "Android");
        // type 29 sends "1" and any other type sends "0"; the request then uses LikeCallback with
        // likeType 1.
        if (type == 29) {
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("type", "0");
        }
        //评论点赞
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.retailnews.example/api/Portal/UpComment", params, new LikeCallback(1, id, userid));
    }


    /**
     * On a successful upvote it saves a GoodInfo record through dbUtils; failures post code 5 to
     * messageHandler.
     */
    public class LikeCallback extends RequestCallBack<String> {

        private int likeType, commentId;

        private String userId;

        public LikeCallback(int likeType, int commentId, String userId) {
            this.likeType = likeType;
            this.commentId = commentId;
            this.userId = userId;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            messageHandler.obtainMessage(5, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            // The raw response is logged at info level before parsing.
            Log.i("info", response.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObj);
                        if (("".equals(error))) {
                            // The overload is chosen by argument order: likeType 0 passes (userId,
                            // commentId) and any other value passes (commentId, userId);
                            // upvoteComment always passes 1.
                            if (likeType == 0) {
                                AppGlobals.dbUtils.save(new GoodInfo(userId, commentId));
                            } else {
                                AppGlobals.dbUtils.save(new GoodInfo(commentId, userId));
                            }

                        } else {
                            // The server's own error text is replaced with a fixed failure
                            // message.
                            messageHandler.obtainMessage(5, "点赞失败").sendToTarget();
                        }
                    } catch (JSONException ex) {
                        messageHandler.obtainMessage(5, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    } catch (DbException e) {

                    }
                }
            });

        }
    }
}
