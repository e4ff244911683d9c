/*
 * Shows the paged replies to one blog post and lets a logged-in user post a new reply. Requests go
 * out through xUtils HttpUtils. Their callbacks parse the JSON on a background thread and post a
 * handler message whose code the main thread acts on: 0 is a loaded page, 1 a load error, 2 a
 * posted reply and 3 a post error. The fields pageNo, refreshing and noMoreData are shared by
 * pull-to-refresh, the last-item listener, the handler and the list callback. A refresh resets
 * them so that the next page replaces the list instead of appending to it. Leaving the screen
 * hands back the number of replies posted here as "currentReplyNum".
 */
package com.beldevo.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.base.AppGlobals;
import app.json.EntityJsonParser;
import app.adapter.BlogReplyAdapter;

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
import com.beldevo.client.entity.BlogReply;
import com.beldevo.client.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 博客文章的回复列表
 */
public class BlogReplyListActivity extends BaseActivity {

    @ViewInject(R.id.index_list)
    private PullToRefreshListView replyList;
    @ViewInject(R.id.process_layout)
    private View processLayout;
    @ViewInject(R.id.sofa_layout)
    private View sofaLayout;
    @ViewInject(R.id.reply_content)
    private EditText replyContent;
    @ViewInject(R.id.show_num)
    private TextView showNum;

    /**
     * True until the first page arrives; the handler then hides the loading layout once and clears
     * it.
     */
    private boolean processShowing = true;
    /**
     * Starts true so the first page fills the list by replacing it; the handler clears it after
     * that replace.
     */
    private boolean refreshing = true;      //是否正在下拉刷新
    private boolean noMoreData = false;      //已加载全部回复，不再请求
    private int pageNo = 1;
    private int blogId;
    /**
     * Replies posted from this screen; added to the "replyNum" extra for the header and returned
     * to the caller by back.
     */
    private int replyCount = 0;

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<BlogReply> replies = new ArrayList<BlogReply>();
    private BlogReplyAdapter adapter;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Page loaded. If refreshing, the old rows are dropped first, so a refresh
                // returning 3 rows while 20 are shown leaves 3; otherwise the page is appended.
                case 0 :
                    if(refreshing){
                        replies.clear();
                        refreshing = false;
                    }
                    replies.addAll((List) msg.obj);
                    adapter.notifyDataSetChanged();
                    // An empty list shows the sofa layout, which invites the first reply.
                    if (replies.size() == 0){
                        sofaLayout.setVisibility(View.VISIBLE);
                    }else {
                        sofaLayout.setVisibility(View.GONE);
                    }
                    // Only page 1 comes from a pull or post refresh, so only then is the refresh
                    // indicator ended and the list scrolled to the top.
                    if(pageNo == 1){
                        replyList.onRefreshComplete();
                        replyList.getRefreshableView().smoothScrollToPosition(0);
                    }
                    if(processShowing){
                        processShowing = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    break;
                // Load failure: the message is shown and the screen closes through back, which
                // still returns replyCount.
                case 1 :
                    showToast(msg.obj.toString());
                    back(null);
                    break;
                // Post succeeded. For example, with replyNum extra 5, the first post here shows
                // 共6条评论; paging is then reset so page 1 is refetched and replaces the list.
                case 2:
                    replyCount ++;
                    showNum.setText("共" + (getIntent().getIntExtra("replyNum", 0) + replyCount) + "条评论");
                    showToast(msg.obj.toString());
                    pageNo = 1;
                    refreshing = true;
                    noMoreData = false;
                    loadReplies();        //刷新列表
                    break;
                case 3:
                    showToast(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_blog_reply);
        ViewUtils.inject(this);

        // A missing id also reads as 0, and an id of 0 closes the screen.
        blogId = getIntent().getIntExtra("id", 0);
        if(blogId == 0){
            finishWithAnim();
        }

        showNum.setText("共" + getIntent().getIntExtra("replyNum", 0) + "条评论");

        initList();
        loadReplies();
    }

    private void initList(){
        adapter = new BlogReplyAdapter(this, replies,R.layout.link_blog_reply_item, R.drawable.head);
        replyList.setAdapter(adapter);
        // Pulling down restarts at page 1 and clears noMoreData so that bottom paging works again.
        replyList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                refreshing = true;
                noMoreData = false;
                loadReplies();
            }
        });
        // Reaching the bottom asks for the next page; loadReplies does nothing once noMoreData is
        // set.
        replyList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                pageNo++;
                loadReplies();
            }
        });
        replyList.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Sends a GET for page pageNo, 10 replies per page, of blogId; ReplyListCallback handles the
     * answer.
     */
    private void loadReplies(){
        if(noMoreData){
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 makes each call reach the server, so a refresh sees new replies.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("pageNo", pageNo + "");
        requestParams.addQueryStringParameter("pageSize", "10");
        requestParams.addQueryStringParameter("id", blogId + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retail.example/api/retail/blogreplylist", requestParams, new ReplyListCallback());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Stops the web views the adapter holds and drops the messages already queued on the
        // handler before the activity goes away.
        if(adapter != null){
            adapter.stopAllWebViews();
        }
        handler.removeCallbacksAndMessages(null);   //清空队列
        super.onDestroy();
    }

    /**
     * Reached from the back button, the back key and load failures; it always returns replyCount
     * as currentReplyNum with RESULT_OK.
     */
    @OnClick(R.id.topbar_back_btn)
    public void back(View view){
        Intent data = new Intent();
        data.putExtra("currentReplyNum", replyCount);
        setResult(Activity.RESULT_OK, data);
        finishWithAnim();
    }

    @OnClick(R.id.intercept)
    public void intercept(View view){
        //拦截点击事件，不做处理
    }

    @OnClick(R.id.reply)
    public void reply(View view){
        // Being logged in means a User row exists in the local database; a DbException is printed
        // and treated as not logged in.
        User user = null;
        try {
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if(user == null){
            showConfirmDialog("你尚未登录，是否前去登录?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //前去登录
                    Intent intent = new Intent(BlogReplyListActivity.this, LoginAndRegisterActivity.class);
                    intent.putExtra("tag", 0);
                    // Request code 137. onActivityResult only calls super, so this screen takes no
                    // action on the login result itself.
                    startActivityForResult(intent, 137);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing else
                }
            });
        }else{
            Editable editable = replyContent.getEditableText();
            String content = editable.toString();
            // Only exactly empty text is rejected; text made only of spaces is still sent.
            if("".equals(content)){
                showToast("评论内容不能为空");
                return;
            }
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            // The body carries the post id as logid, the text, the user id and the nickname.
            requestParams.addBodyParameter("logid", blogId + "");
            requestParams.addBodyParameter("content", content);
            requestParams.addBodyParameter("userId", user.getUserid());
            requestParams.addBodyParameter("nickName", user.getNetname());
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retail.example/api/retail/blogreply", requestParams, new ReplyPostCallback());
            hideKeyboard(view);
            // The input is cleared right after sending, before the server answers.
            replyContent.setText("");
            replyContent.setHint("");
        }
    }

    @OnClick(R.id.sofa_layout)
    public void getSofa(View view){
        //获得沙发
        replyContent.setFocusable(true);
        // The focus flags are set before requestFocus so that the request can take effect in touch
        // mode.
        replyContent.setFocusableInTouchMode(true);
        replyContent.requestFocus();
        toggleKeyboard(view);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through back so the reply count is still returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public class ReplyListCallback extends RequestCallBack<String>{
        @Override
        public void onFailure(HttpException exception, String msg) {
            handler.obtainMessage(1, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            // Parsing runs off the main thread; results reach the views only through handler
            // messages.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject(responseInfo.result);
                        String error = EntityJsonParser.getErrorMessage(data);
                        // An empty error string from the parser means the request succeeded.
                        if("".equals(error)){
                            List<BlogReply> replies = EntityJsonParser.parseBlogReplyList(data);
                            handler.obtainMessage(0, replies).sendToTarget();
                            // A page shorter than pageSize 10 is the last one; for example, 7 rows
                            // sets noMoreData and stops further bottom loads.
                            if(replies.size() < 10){
                                noMoreData = true;
                            }
                        }else{
                            handler.obtainMessage(1, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is handled like a server error, so message 1 also closes
                        // the screen.
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Post results never close the screen: failures become message 3, a toast only, and success
     * becomes message 2.
     */
    public class ReplyPostCallback extends RequestCallBack<String>{

        @Override
        public void onFailure(HttpException error, String msg) {
            handler.obtainMessage(3, msg).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject(responseInfo.result);
                        String error = EntityJsonParser.getErrorMessage(data);
                        if("".equals(error)){
                            handler.obtainMessage(2, "回复成功").sendToTarget();
                        }else{
                            handler.obtainMessage(3, error).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(3, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }
}
