/*
 * Shows one author's profile header above a paged, pull-to-refresh list of that author's articles,
 * with a follow button and a share action. onCreate reads the author id, loads the signed-in user
 * from the local database, sets up the list and then requests page 1. Network callbacks parse JSON
 * on a background thread and post numbered messages to the handler, which changes the list and
 * views on the main thread. Paging state (pageNo, loading, noMoreData, clearOnLoad) is shared
 * between the scroll listeners, the request code and the callbacks. The first page also carries
 * the author details that fill the header.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.adapter.NewsListAdapter;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.Author;
import com.beldevo.client.entity.SpecialColumnNews;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.ShareActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorDetailActivity extends BaseBDMDActivity {
    /**
     * Hides the progress overlay once, on the first successful page; later pages leave the overlay
     * alone.
     */
    private boolean showProgress = true;
    /**
     * Set when a page comes back with fewer than 15 items; requestArticles returns early until a
     * pull-to-refresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Makes the next successful page replace the list instead of appending, so old rows stay
     * visible until the refreshed data arrives.
     */
    private boolean clearOnLoad = true;
    /**
     * Written by background parsing threads and read by the scroll listener on the main thread,
     * hence volatile.
     */
    private volatile boolean loading = false;
    private DbUtils dbUtils;
    private User currentUser;
    /**
     * One-based page index sent to the server; page 1 also triggers the author-header parse and
     * the scroll-to-top.
     */
    private int pageNo = 1;
    /**
     * Returned to the caller as "currentReplyNum" when the screen closes through back().
     */
    private int replyNum = 0;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and followed
     * by notifyDataSetChanged rather than reassigned.
     */
    private List<SpecialColumnNews> articleList = new ArrayList<SpecialColumnNews>();// 文章列表
    private int authorId;// 作者ID
    private View headerView;// 作者信息头部
    private Author author;// 作者
    private NewsListAdapter newsAdapter;// 文章列表

    // 标头
    @ViewInject(R.id.top_bar_user_info)
    private LinearLayout topBarUserInfo;// 标头用户信息
    @ViewInject(R.id.top_bar_author_head)
    private CircularImageView topBarAuthorHead;// 标头用户头像
    @ViewInject(R.id.top_bar_author_name)
    private TextView topBarAuthorName;// 标头用户姓名
    @ViewInject(R.id.index_list)
    private PullToRefreshListView newsList;// 文章列表
    @ViewInject(R.id.process_layout)
    private View processLayout;// 进度条框
    @ViewInject(R.id.attention)
    private TextView attentionButton;// 关注按钮

    /**
     * Runs on the main thread: 0 appends a page, 1 shows an error, 2 shows the follow reply, 3
     * flips the follow state, 4 fills the author header.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 加载文章列表成功
                    // Clearing is deferred to here, so a refresh does not blank the list while the
                    // request is pending.
                    if (clearOnLoad) {
                        articleList.clear();
                        clearOnLoad = false;
                    }
                    articleList.addAll((List<SpecialColumnNews>) msg.obj);
                    newsAdapter.notifyDataSetChanged();
                    // Only page-1 results end the pull-to-refresh spinner and jump back to the
                    // top; later pages keep the scroll position.
                    if (pageNo == 1) {
                        newsList.onRefreshComplete();
                        newsList.getRefreshableView().smoothScrollToPosition(0);
                    }
                    if (showProgress) {
                        showProgress = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    loading = false;
                    break;
                case 1:// 错误提示
                    showToast(msg.obj.toString());
                    // 作者信息未加载时离开此页面
                    if (author == null) {
                        back(null);
                    }
                    break;
                case 2:// 关注返回信息
                    showToast(msg.obj.toString());
                    break;
                case 3:// 改变关注按钮
                    // obj holds the type that was sent, and the new state is its opposite.
                    // Example: an unfollowed author sends 0, so type becomes 1 and the button
                    // turns selected.
                    int type = (Integer.parseInt(msg.obj.toString()) == 0 ? 1 : 0);
                    author.setIsfriend(type);
                    if (type == 0) {
                        attentionButton.setText("关注");
                        attentionButton.setSelected(false);
                    } else {
                        attentionButton.setText("已关注");
                        attentionButton.setSelected(true);
                    }
                    break;
                case 4:// 刷新作者文章头
                    // Posted by the page-1 callback before the page itself, so the header is bound
                    // before the first rows appear.
                    bindAuthorHeader();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_authordetail);
        ViewUtils.inject(this);
        // A missing extra gives 0, which is treated as no author and closes the screen.
        authorId = getIntent().getIntExtra("id", 0);
        if (authorId == 0) {
            finishWithAnim();
        }
        dbUtils = DbUtils.create(daoConfig);
        try {
            // The first stored User row counts as the signed-in user; it stays null when none is
            // stored, and the follow click then sends the user to login.
            currentUser = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // initView must come before requestArticles because the handler calls
        // newsAdapter.notifyDataSetChanged when the page arrives.
        initView();
        requestArticles();
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        // In-animation slides from one own height below up to rest; the out-animation does the
        // reverse. Each lasts 300 ms.
        inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        inAnimation.setDuration(300);
        outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
        outAnimation.setDuration(300);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.link_authordetail_head, null);
        getResources().getDimensionPixelOffset(R.dimen.headview_height);
        // Because of this header (its data is null), list positions are offset; onItemClick reads
        // items through the parent to account for that.
        newsList.getRefreshableView().addHeaderView(headerView, null, true);
        newsAdapter = new NewsListAdapter(this, articleList, R.layout.link_topnews_item_lrpading, 0);
        newsList.setAdapter(newsAdapter);
        newsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.i("info2", "onRefresh");
                // A refresh restarts at page 1 and lifts the end-of-data flag so requestArticles
                // is not skipped.
                pageNo = 1;
                clearOnLoad = true;
                noMoreData = false;
                requestArticles();
            }
        });
        newsList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.i("info2", "onLastItemVisible");
                // Stops duplicate page requests while one is in flight or once the last short page
                // has arrived.
                if (loading || noMoreData) {
                    return;
                }
                pageNo++;
                requestArticles();
            }
        });
        newsList.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 请求文章
     */
    private void requestArticles() {
        if (noMoreData) {
            return;
        }
        // Cleared again by the failure and error paths, or by the handler after a page is shown.
        loading = true;
        HttpUtils http = new HttpUtils();
        // Expiry 0 makes each page request go to the server instead of a cached response.
        http.configCurrentHttpCacheExpiry(0);
        http.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", pageNo + "");
        params.addQueryStringParameter("pageSize", "15");
        params.addQueryStringParameter("uid", authorId + "");
        // 如果该用户已登录,将该用户的ID作为参数传递
        if (currentUser != null) {
            // Sending the viewer's id lets the response carry the author's follow state for this
            // viewer.
            params.addQueryStringParameter("userid", currentUser.getUserid() + "");
        }
        http.send(HttpRequest.HttpMethod.GET, "http://newapi.news-portal.example/api/portal/S_ZLAuthor", params,
                new AuthorListCallback());
    }

    /**
     * 加载文章列表数据回调
     */
    public class AuthorListCallback extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            // Failure clears loading right away so scrolling to the end can retry the same pageNo.
            loading = false;
            handler.obtainMessage(1, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            // Parsing runs off the main thread; every view change is routed through the handler.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject resultJson = new JSONObject(responseInfo.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(resultJson);
                        if ("".equals(errorMessage)) {
                            // Author details and the total article count are parsed only from the
                            // first page.
                            if (pageNo == 1) {
                                author = EntityJsonParser.parseAuthorDetail(resultJson);
                                int count = EntityJsonParser.getCount(resultJson);
                                author.setCount(count);
                                handler.obtainMessage(4).sendToTarget();
                            }
                            List<SpecialColumnNews> articleList = EntityJsonParser.parseSpecialColumnNewsList(resultJson);
                            handler.obtainMessage(0, articleList).sendToTarget();
                            // A short page marks the end. Example: pageSize 15, page 3 returns 7
                            // items, so noMoreData turns true and later scrolls to the end do
                            // nothing.
                            if (articleList.size() < 15) {
                                noMoreData = true;
                            }
                        } else {
                            loading = false;
                            handler.obtainMessage(1, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        loading = false;
                        // JSON errors reuse the error message path, so a broken first page also
                        // closes the screen.
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 刷新作者标头
     */
    private void bindAuthorHeader() {
        // Message 4 is only posted after author is set, but this keeps a stray call from failing.
        if (author == null) {
            return;
        }
        new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        CircularImageView authorHead = (CircularImageView) headerView.findViewById(R.id.author_head);// 作者头像
        TextView authorName = (TextView) headerView.findViewById(R.id.tv_author_name);// 作者姓名
        TextView authorTag = (TextView) headerView.findViewById(R.id.tv_author_tag);// 作者标签
        TextView authorLstitle = (TextView) headerView.findViewById(R.id.tv_author_lstitle);// 作者头衔
        TextView articleNum = (TextView) headerView.findViewById(R.id.tv_article_num);// 文章数量
        ImageView icon = (ImageView) headerView.findViewById(R.id.img_icon);// 图标

        // The same avatar URL fills both the header image and the small top-bar image; with an
        // empty URL both keep their layout defaults.
        if (!StringUtils.isEmpty(author.getFace())) {
            Glide.with(baseContext)
                    .load(author.getFace())
                    .error(R.drawable.default_80_60)
                    .into(authorHead);

            Glide.with(baseContext)
                    .load(author.getFace())
                    .error(R.drawable.default_80_60)
                    .into(topBarAuthorHead);
        }
        topBarAuthorName.setText(author.getNetname());

        authorName.setText(author.getNetname());
        authorTag.setText(author.getTags());
        if (!StringUtils.isEmpty(author.getTags())) {
            // Any tag other than this exact text switches the icon and gives the tag a deep-grey
            // background; that text keeps the layout's icon and background.
            if (!"联商网百人荟成员".equals(author.getTags())) {
                icon.setImageResource(R.drawable.icon_author_lian);
                authorTag.setBackgroundResource(R.drawable.btn_bg_deep_grey);
            }
            authorTag.setText(author.getTags());
            icon.setVisibility(View.VISIBLE);
            authorTag.setVisibility(View.VISIBLE);
        }
        authorLstitle.setText(author.getLstitle());
        // The count comes from the page-1 response, not from the size of the loaded list.
        articleNum.setText("全部文章 （" + author.getCount() + "）");
        // 关注按钮
        attentionButton.setVisibility(View.VISIBLE);
        // Only 0 and 1 are mapped; any other value leaves the button as the layout defines it.
        if (author.getIsfriend() == 0) {
            attentionButton.setSelected(false);
            attentionButton.setText("关注");
        } else if (author.getIsfriend() == 1) {
            attentionButton.setSelected(true);
            attentionButton.setText("已关注");
        }
    }

    /**
     * 关注
     */
    @OnClick(R.id.attention)
    public void attentionClick(View v) {
        // Ignores rapid repeat taps so one tap sends one follow request.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // 检查用户是否登录
        if (currentUser == null) {
            showToast(getResources().getString(R.string.login_attention));
            // Request code 137 is matched in onActivityResult, which sends a follow once login
            // succeeds.
            Intent intent = new Intent(this, LoginAndRegisterActivity.class).putExtra("tag", 0);
            startActivityForResult(intent, 137);
            return;
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.configCookieStore(null);
        RequestParams params = new RequestParams();
        // The selected state is the current follow state: 1 when already followed, 0 otherwise. It
        // is sent to the server and handed to the callback so the handler can flip it.
        int type = (attentionButton.isSelected() ? 1 : 0);
        params.addBodyParameter("type", type + "");
        params.addBodyParameter("userid", currentUser.getUserid() + "");
        params.addBodyParameter("friendid", author.getUserid() + "");
        http.send(HttpRequest.HttpMethod.POST, "http://newapi.news-portal.example/api/portal/GuanZhu", params,
                new FollowRequestCallback(type));
    }

    /**
     * 关注回调
     */
    public class FollowRequestCallback extends RequestCallBack<String> {
        /**
         * The type that was sent, kept so the success path can tell the handler which way to flip
         * the button.
         */
        private int followType;

        public FollowRequestCallback(int type) {
            followType = type;
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            handler.obtainMessage(1, arg1).sendToTarget();
        }

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject resultJson = new JSONObject(responseInfo.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(resultJson);
                        if ("".equals(errorMessage)) {
                            String msg = EntityJsonParser.getMsg(resultJson);
                            handler.obtainMessage(2, msg).sendToTarget();
                            // Posted after the toast message; the handler processes both in order
                            // on the main thread.
                            handler.obtainMessage(3, followType + "").sendToTarget();
                        } else {
                            handler.obtainMessage(1, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        handler.obtainMessage(1, getResources().getString(R.string.parse_json_error)).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 拦截
     */
    @OnClick(R.id.intercept)
    public void intercept(View v) {
    }

    /**
     * 点击新闻
     */
    @OnItemClick(R.id.index_list)
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // The 300 ms pulse runs and the screen opens 300 ms later, so the animation finishes
        // first.
        com.daimajia.androidanimations.library.YoYo.with(Techniques.Pulse)
                .duration(300L)
                .playOn(view);
        postDelayed(300, new Runnable() {
            @Override
            public void run() {
                // For the header row this returns the null data given to addHeaderView, so tapping
                // the header does nothing.
                SpecialColumnNews news = (SpecialColumnNews) parent.getItemAtPosition(position);
                if (news == null) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
                intent.putExtra("id", news.getLogid());
                startActivity(intent);
            }
        });
    }

    /**
     * 分享
     */
    @OnClick(R.id.title_share_btn)
    public void share(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (author == null) {
            return;
        }
        // The default title is replaced by "tags-name" when the author has tags.
        String title = "新闻平台专栏作者-" + author.getNetname();
        if (!StringUtils.isEmpty(author.getTags())) {
            title = author.getTags() + "-" + author.getNetname();
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.news-portal.example/blog/authorDetail.aspx?uid=" + author.getUid());
        intent.putExtra("share_title", title);
        intent.putExtra("share_des", title);
        startActivity(intent);
    }

    @OnClick(R.id.title_back_btn)
    public void back(View v) {
        // Every exit goes through here so the caller always gets RESULT_OK with the reply count.
        Intent intent = new Intent();
        intent.putExtra("currentReplyNum", replyNum);
        setResult(RESULT_OK, intent);
        finishWithAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录返回时
        if (requestCode == 137 && resultCode == RESULT_OK) {
            try {
                // Re-reads the user stored by the login screen, so the follow request below can
                // carry its id.
                currentUser = dbUtils.findFirst(User.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // 去关注
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            http.configCookieStore(null);
            RequestParams params = new RequestParams();
            // Type 0 asks to follow; on success the handler flips the button to the followed
            // state.
            int type = 0;
            params.addBodyParameter("type", type + "");
            params.addBodyParameter("userid", currentUser.getUserid() + "");
            params.addBodyParameter("friendid", author.getUserid() + "");
            http.send(HttpRequest.HttpMethod.POST, "http://newapi.news-portal.example/api/portal/GuanZhu",
                    params, new FollowRequestCallback(type));
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending messages so callbacks that finish after destruction no longer reach the
        // views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the hardware back key through back() so the result is set before finishing.
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
