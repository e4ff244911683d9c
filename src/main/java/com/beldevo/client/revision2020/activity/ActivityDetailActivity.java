/*
 * Shows one event's detail screen: it loads the detail for the intent's id through the shared
 * RequestDispatcher, then renders the picture, type, dates, place and HTML body, and offers two
 * more tabs listing related articles and videos found by the first word of the detail's key. Every
 * request is tagged with its send time, and that tag is kept in requestIds. onResult runs on the
 * UI thread and acts only on results whose tag is recorded there, either storing detailBean or
 * filling the current list adapter. Selecting a tab rebuilds the list and resets paging, and
 * scrolling to the end fetches the next page. Menu clicks read detailBean and the stored user, and
 * a click that first needed login is replayed when the login event arrives.
 */
package com.beldevo.client.revision2020.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.SearchListApi;
import app.net.request.VideoListApi;
import app.network.api.ActivityInfoDetailApi;
import app.ui.adapter.SearchListAdapter;
import app.ui.adapter.VideoListAdapter;
import app.event.IdNamePair;
import app.util.HtmlTextUtils;
import app.util.ToastUtils2;

import com.google.android.material.tabs.TabLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.SearchListBean;
import com.beldevo.client.network.domain.bean.VideoListBean;
import com.beldevo.client.network.domain.bean.v2.ActivityInfoDetailBeanV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the item-click listener for both list adapters, and as the listener that
 * RequestDispatcher calls through onResult.
 */
public class ActivityDetailActivity extends BaseBDMDActivity implements SearchListAdapter.SearchItemListener, VideoListAdapter.OnVideoClickListener {
    @ViewInject(R.id.ac_pic)
    private ImageView picImage;

    @ViewInject(R.id.ac_title)
    private TextView titleView;

    @ViewInject(R.id.ac_time)
    private TextView timeView;

    @ViewInject(R.id.ac_place)
    private TextView placeView;

    @ViewInject(R.id.activity_ing)
    private View activityIngView;

    @ViewInject(R.id.activity_type)
    private TextView typeView;

    @ViewInject(R.id.ac_content)
    private WebView contentWebView;

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;

    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    @ViewInject(R.id.no_content)
    private LinearLayout noContentView;

    @ViewInject(R.id.row2)
    private View row2View;

    @ViewInject(R.id.activity_detail2)
    private View detail2View;


    @ViewInject(R.id.activity_detail3)
    private View detail3View;

    /**
     * Tags of requests sent from this screen that are still waiting for a result. A tag is removed
     * once its result is handled.
     */
    private List<Long> requestIds = new ArrayList<>();

    /**
     * Stays -1 when the intent carries no "id" extra.
     */
    private int activityId;

    private int tabType = 0;//0---详情网页 1---搜索列表 2---视频列表

    /**
     * Replaced on every selection of tab 1 or 2, so it is a SearchListAdapter or a
     * VideoListAdapter to match tabType.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Page to request next. It is reset to 1 on each tab selection and raised by the scroll
     * listener.
     */
    private int pageNo = 1;
    /**
     * Cleared when a page comes back with fewer than 15 items, which stops further page requests
     * for the current tab.
     */
    private boolean hasMore = true;
    /**
     * Set when a list request is sent and cleared when its result arrives, so that scrolling
     * cannot send a second request for a page already in flight.
     */
    private boolean loading = false;

    /**
     * A LinearLayoutManager for the search tab or a two-span GridLayoutManager for the video tab.
     * The scroll listener checks which one it is before casting.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Null until the detail result arrives. Every list request and most menu actions read its
     * first data entry.
     */
    private ActivityInfoDetailBeanV2 detailBean;

    private DbUtils dbUtils;

    /**
     * Logged-in user read from the local database, or null if there is none. It is read again
     * after a login event.
     */
    private User user = null;

    /**
     * If no User row exists, or the query throws DbException, user stays null and the login-gated
     * menu items open the login screen instead.
     */
    private void initData() {
        try {
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (getIntent() != null) {
            activityId = getIntent().getIntExtra("id", -1);
        }
        // WebView settings and the listeners must be in place before the detail request, because
        // the detail result fills the WebView and enables the list tabs.
        setupViews(contentWebView);
        requestActivityDetail();
    }

    private void setupViews(WebView contentView) {
        WebSettings webSettings = contentView.getSettings();
        // The page loads from cache when a copy is present and from the network otherwise.
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link ending in jpg or png, written all lower case or all upper case, is
                // consumed without any navigation. The suffix test is case-sensitive, so a
                // mixed-case ending such as "Jpg" falls through to the browser.
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                    return true;
                }
                // Every other link opens in BrowserActivity. Returning true keeps the embedded
                // WebView on the detail page.
                baseContext.startActivity(new Intent(baseContext, BrowserActivity.class).putExtra("url", url));
                return true;
            }
        });
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItemPosition;
                if (layoutManager instanceof LinearLayoutManager) {
                    lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else {
                    lastItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                // A new page is fetched only when the last adapter item is visible, no request is
                // in flight and the previous page was full. For example, after a first page of 15
                // items, scrolling to item 14 raises pageNo to 2 and fetches page 2.
                if (lastItemPosition == adapter.getItemCount() - 1 && !loading && hasMore) {
                    pageNo = pageNo + 1;
                    if (tabType == 1) {
                        requestSearchList();
                    } else if (tabType == 2) {
                        requestVideoList();
                    }
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab starts by hiding the empty-state view. The request methods and onResult
                // then decide again whether it should show.
                noContentView.setVisibility(View.GONE);
                if (tab.getPosition() == 0) {
                    contentWebView.setVisibility(View.VISIBLE);
                    contentList.setVisibility(View.GONE);
                    tabType = 0;
                } else if (tab.getPosition() == 1) {
                    // The WebView and the list swap visibility only when coming from the web tab.
                    // Moving between tabs 1 and 2 keeps the list visible as it is.
                    if (tabType == 0) {
                        contentWebView.setVisibility(View.GONE);
                        contentList.setVisibility(View.VISIBLE);
                    }
                    tabType = 1;
                    pageNo = 1;
                    hasMore = true;
                    // A fresh layout manager and an empty adapter, together with pageNo 1 and
                    // hasMore true, make the first result replace the list contents.
                    layoutManager = new LinearLayoutManager(getBaseContext());
                    contentList.setLayoutManager(layoutManager);
                    adapter = new SearchListAdapter(getBaseContext(), new ArrayList<>());
                    ((SearchListAdapter) adapter).setListener(ActivityDetailActivity.this);
                    contentList.setAdapter(adapter);
                    requestSearchList();
                } else if (tab.getPosition() == 2) {
                    if (tabType == 0) {
                        contentWebView.setVisibility(View.GONE);
                        contentList.setVisibility(View.VISIBLE);
                    }
                    tabType = 2;
                    pageNo = 1;
                    hasMore = true;
                    layoutManager = new GridLayoutManager(getBaseContext(), 2);
                    ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            return ((VideoListAdapter) adapter).getItem(i).getSpanSize();
                        }
                    });
                    contentList.setLayoutManager(layoutManager);
                    adapter = new VideoListAdapter(getBaseContext(), new ArrayList<>());
                    ((VideoListAdapter) adapter).setListener(ActivityDetailActivity.this);
                    contentList.setAdapter(adapter);
                    requestVideoList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The send time in milliseconds is the request id later matched in
     * onResult.
     */
    private void requestActivityDetail() {
        // The loading indicator shown here is dismissed at the start of onResult, whatever result
        // arrives there.
        showLoading();
        RequestConfig config = new RequestConfig();
        config.setTargetType(ActivityInfoDetailApi.class);
        Map<String, String> header = new HashMap<>();
        // The activity id is sent in the params map that the dispatcher receives. It is -1 when
        // the intent had no id.
        header.put("id", String.valueOf(activityId));
        config.setParams(header);
        long timestamp = System.currentTimeMillis();
        config.setRequestId(timestamp);
        requestIds.add(timestamp);
        RequestDispatcher.getInstance().enqueue(config);
    }

    private void requestSearchList() {
        // The search term is the text before the first space in the detail's key. A key that is
        // null, the literal "null" in any case, or one whose first space-separated part is empty,
        // such as " alpha", shows the empty-state view and sends no request. For example, "alpha
        // beta" searches for "alpha".
        if (this.detailBean != null && this.detailBean.getData().get(0).getKey() != null && !"null".equalsIgnoreCase(this.detailBean.getData().get(0).getKey()) &&
                !TextUtils.isEmpty(this.detailBean.getData().get(0).getKey().split(" ")[0])) {
            noContentView.setVisibility(View.GONE);
            contentList.setVisibility(View.VISIBLE);

            // Marked as loading before the request is queued, so the scroll listener cannot send
            // the same page again.
            loading = true;
            RequestConfig config = new RequestConfig();
            config.setTargetType(SearchListApi.class);
            Map<String, String> header = new HashMap<>();
            header.put("pageNo", String.valueOf(pageNo));
            String key = this.detailBean.getData().get(0).getKey().split(" ")[0];
            Log.i("info2", "requestSearchList key=" + key);
            header.put("key", key);
            config.setParams(header);
            long timestamp = System.currentTimeMillis();
            config.setRequestId(timestamp);
            requestIds.add(timestamp);
            RequestDispatcher.getInstance().enqueue(config);
        } else {
            noContentView.setVisibility(View.VISIBLE);
            contentList.setVisibility(View.GONE);
        }
    }

    private void requestVideoList() {
        // Uses the same key rule as requestSearchList, so both tabs search with the same first
        // word or both show the empty-state view.
        if (this.detailBean != null && this.detailBean.getData().get(0).getKey() != null && !"null".equalsIgnoreCase(this.detailBean.getData().get(0).getKey()) &&
                !TextUtils.isEmpty(this.detailBean.getData().get(0).getKey().split(" ")[0])) {
            noContentView.setVisibility(View.GONE);
            contentList.setVisibility(View.VISIBLE);

            // Cleared in onResult when the matching VideoListApi result arrives.
            loading = true;

            RequestConfig config = new RequestConfig();
            config.setTargetType(VideoListApi.class);
            Map<String, String> header = new HashMap<>();
            header.put("pageNo", String.valueOf(pageNo));
            header.put("key", this.detailBean.getData().get(0).getKey().split(" ")[0]);
            config.setParams(header);
            long timestamp = System.currentTimeMillis();
            config.setRequestId(timestamp);
            requestIds.add(timestamp);
            RequestDispatcher.getInstance().enqueue(config);
        } else {
            noContentView.setVisibility(View.VISIBLE);
            contentList.setVisibility(View.GONE);
        }
    }

    private void showActivityInfo(ActivityInfoDetailBeanV2 detail) {
        ImageLoader imageLoader2 = ImageLoader.getInstance();
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        // Picture options never cache in memory but do cache on disk, and they use the 4444 bitmap
        // format. The same default drawable appears while loading, for an empty URI and on
        // failure.
        imageLoader2.displayImage(detail.getData().get(0).getAcpicture2(), picImage, options2);
        //"0线下会议",“1公开课”,"2企业内训","3走进企业"
        int atype = detail.getData().get(0).getAtype();
        // Types 0 to 4 map to offline meeting, open course, in-company training, company visit and
        // overseas study tour. Any other value leaves the type text as it was.
        if (atype == 0) {
            typeView.setText("线下会议");
        } else if (atype == 1) {
            typeView.setText("公开课");
        } else if (atype == 2) {
            typeView.setText("企业内训");
        } else if (atype == 3) {
            typeView.setText("走进企业");
        } else if (atype == 4) {
            typeView.setText("海外考察");
        }
        // The second row is shown only for offline meetings, which are type 0.
        row2View.setVisibility(atype == 0 ? View.VISIBLE : View.GONE);
        titleView.setText(detail.getData().get(0).getActitle());
        // A long press copies the trimmed title to the clipboard and shows a toast confirming the
        // copy.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final TextView textview = (TextView) view;
                ClipboardManager cm = (ClipboardManager) baseContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(textview.getText().toString().trim());
                ToastUtils2.showToast(baseContext, "复制标题成功");
                return true;
            }
        });
        // Each date keeps the part before "T" with dashes turned into dots, so a begin and an end
        // in YYYY-MM-DDThh:mm form become "YYYY.MM.DD-YYYY.MM.DD".
        timeView.setText(detail.getData().get(0).getAcbegindate().split("T")[0].replaceAll("-", ".") + "-" +
                detail.getData().get(0).getAcenddate().split("T")[0].replaceAll("-", "."));
        placeView.setText(detail.getData().get(0).getAcplace());
        // The converted body replaces the "&&&&&&" placeholder in the shared HTML template. The
        // page is then loaded with a null base URL.
        String data = HtmlTextUtils.wrapImagesAsLinks(detail.getData().get(0).getAccontent());
        String content = AppGlobals.darkDetailHtml.replace("&&&&&&", data);
        contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        // Status 1 hides the ongoing marker. Status 1 is the same value that clickMenu treats as
        // registration closed.
        if (detail.getData().get(0).getStatus() == 1) {
            activityIngView.setVisibility(View.GONE);
        } else {
            activityIngView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(Class type, long requestId, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading indicator is dismissed before the null and tag checks, so it closes
                // even when the result is ignored.
                dismissLoading();
                if (result == null) {
                    return;
                }
                if (type == ActivityInfoDetailApi.class) {
                    // A result whose tag was never recorded here is ignored. requestIds.remove
                    // receives a long, which boxes to Long, so the tag is removed by value and not
                    // by index.
                    if (requestIds.contains(requestId)) {
                        requestIds.remove(requestId);
                        detailBean = (ActivityInfoDetailBeanV2) result;
                        showActivityInfo(detailBean);
                    }
                } else if (type == SearchListApi.class) {
                    if (requestIds.contains(requestId)) {
                        loading = false;
                        requestIds.remove(requestId);
                        SearchListBean searchListBean = (SearchListBean) result;
                        // An empty page shows the empty-state view even when earlier pages are
                        // already in the list.
                        if (searchListBean.getData().size() == 0) {
                            noContentView.setVisibility(View.VISIBLE);
                            contentList.setVisibility(View.GONE);
                        } else {
                            noContentView.setVisibility(View.GONE);
                            contentList.setVisibility(View.VISIBLE);
                        }
                        // Fewer than 15 items is taken as the last page. For example, a page of 9
                        // clears hasMore, while a page of exactly 15 leaves more pages to fetch.
                        if (searchListBean.getData().size() < 15) {
                            hasMore = false;
                        }
                        // The type check drops a search result that arrives after the user has
                        // switched to the video tab and its adapter.
                        if (adapter != null && adapter instanceof SearchListAdapter) {
                            // The flag passed to setItems is true only for the first page of a tab
                            // and false for every later page.
                            if (pageNo == 1) {
                                ((SearchListAdapter) adapter).setItems(SearchListAdapter.fromSearchList(searchListBean.getData()), true);
                            } else {
                                ((SearchListAdapter) adapter).setItems(SearchListAdapter.fromSearchList(searchListBean.getData()), false);
                            }

                        }
                    }
                } else if (type == VideoListApi.class) {
                    // Follows the same tag, empty-page, 15-item and adapter-type rules as the
                    // search branch above.
                    if (requestIds.contains(requestId)) {
                        loading = false;
                        requestIds.remove(requestId);
                        VideoListBean videoListBean = (VideoListBean) result;
                        if (videoListBean.getData().size() == 0) {
                            noContentView.setVisibility(View.VISIBLE);
                            contentList.setVisibility(View.GONE);
                        } else {
                            noContentView.setVisibility(View.GONE);
                            contentList.setVisibility(View.VISIBLE);
                        }
                        if (videoListBean.getData().size() < 15) {
                            hasMore = false;
                        }
                        if (adapter != null && adapter instanceof VideoListAdapter) {
                            if (pageNo == 1) {
                                ((VideoListAdapter) adapter).setItems(VideoListAdapter.fromVideoList(videoListBean), true);
                            } else {
                                ((VideoListAdapter) adapter).setItems(VideoListAdapter.fromVideoList(videoListBean), false);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Each of the seven menu views is handled by this one method. onMessage also calls it directly
     * after a login, passing the stored menu views.
     */
    @OnClick({R.id.activity_detail1, R.id.activity_detail2, R.id.activity_detail3, R.id.activity_detail4, R.id.activity_detail5, R.id.activity_detail6, R.id.activity_detail7})
    public void clickMenu(View view) {
        int id = view.getId();
        // A click on item 2 or 3 without a user only opens login, so it must get past the
        // null-detail check.
        boolean opensLogin = user == null && (id == R.id.activity_detail2 || id == R.id.activity_detail3);
        // Before the detail loads, only the help page (item 6) and login-bound clicks are handled.
        // Every other click is dropped.
        if (this.detailBean == null && id != R.id.activity_detail6 && !opensLogin) {
            return;
        }
        // An agenda that is null, the literal "null", or the site's bare root address counts as
        // not yet available and shows a toast saying it is coming.
        if (id == R.id.activity_detail1) {
            //ActivityScheduleActivity
            if (this.detailBean.getData().get(0).getAcagenda() == null || "null".equalsIgnoreCase(this.detailBean.getData().get(0).getAcagenda()) ||
                    "http://www.shop-portal.example".equalsIgnoreCase(this.detailBean.getData().get(0).getAcagenda())) {
                showToast("敬请期待");
            } else {
                Intent intent = new Intent(getBaseContext(), ActivityScheduleActivity.class);
                intent.putExtra("url", this.detailBean.getData().get(0).getAcagenda());
                startActivity(intent);
            }

        } else if (id == R.id.activity_detail2) {
            if (user != null) {
                // Status 1 means registration is closed. Signing up also needs a meeting id
                // greater than 0.
                if (this.detailBean.getData().get(0).getStatus() != 1) {
                    if (this.detailBean.getData().get(0).getMid() > 0) {
                        Intent intent = new Intent(getBaseContext(), ActivitySignupV2Activity.class);
                        intent.putExtra("id", this.detailBean.getData().get(0).getMid());
                        intent.putExtra("userid", user.getUserid());
                        intent.putExtra("netname", user.getNetname());
                        intent.putExtra("title", this.detailBean.getData().get(0).getActitle());
                        startActivity(intent);
                    } else {
                        showToast("未获取到会议信息");
                    }
                } else {
                    showToast("已截止报名");
                }
            } else {
                // The "from" tag z101 is later compared with the login event's name in onMessage,
                // which uses it to replay this click.
                startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "z101"));
            }

        } else if (id == R.id.activity_detail3) {
            if (user != null) {
                Intent intent = new Intent(getBaseContext(), MeetingUserInfoActivity.class);
                // The meeting id is passed here without the greater-than-zero check that item 2
                // applies.
                intent.putExtra("id", detailBean.getData().get(0).getMid());
                intent.putExtra("mobile", user.getMobile());
                startActivity(intent);
            } else {
                startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "z102"));
            }
        } else if (id == R.id.activity_detail4) {
            Intent intent = new Intent(getBaseContext(), ActivityFileListActivity.class);
            // The activity id is stored as a string and parsed here, so a non-numeric value throws
            // NumberFormatException. Item 5 below parses it the same way.
            intent.putExtra("id", Integer.parseInt(detailBean.getData().get(0).getAcid()));
            startActivity(intent);
        } else if (id == R.id.activity_detail5) {
            Intent intent = new Intent(getBaseContext(), ExhibitorsListActivity.class);
            intent.putExtra("id", Integer.parseInt(detailBean.getData().get(0).getAcid()));
            startActivity(intent);
        } else if (id == R.id.activity_detail6) {
            // Opens a fixed help page and needs neither detailBean nor a user.
            startActivity(new Intent(getBaseContext(), BrowserActivity.class).putExtra("url", "http://m.shop-portal.example/problem/index.html"));
        } else if (id == R.id.activity_detail7) {
            // The manual follows the same not-yet-available rule as the agenda in item 1.
            if (this.detailBean.getData().get(0).getAcmanual() == null || "null".equalsIgnoreCase(this.detailBean.getData().get(0).getAcmanual()) ||
                    "http://www.shop-portal.example".equalsIgnoreCase(this.detailBean.getData().get(0).getAcmanual())) {
                showToast("敬请期待");
            } else {
                Intent intent = new Intent(getBaseContext(), ActivityGuideActivity.class);
                intent.putExtra("url", this.detailBean.getData().get(0).getAcmanual());
                startActivity(intent);
            }

        }
    }

    @OnClick(R.id.go_back)
    public void back(View view) {
        // The page is replaced with an empty document before the activity finishes.
        contentWebView.loadData("", "text/html; charset=UTF-8", null);
        finish();
    }

    @OnClick(R.id.ac_share)
    public void share(View view) {
        // Sharing needs the detail, because the share URL and title come from it.
        if (this.detailBean == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", this.detailBean.getData().get(0).getAcurl());
        intent.putExtra("share_title", this.detailBean.getData().get(0).getActitle());
        // The description reuses the time and place text already shown by showActivityInfo.
        intent.putExtra("share_des", timeView.getText().toString() + " " + placeView.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ViewUtils.inject so the injected views exist. The
        // listener is added and dbUtils created before initData, which queries the database and
        // sends the first request.
        setContentView(R.layout.activity_detail_v2_activity);
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        dbUtils = DbUtils.create(daoConfig);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the dispatcher from calling onResult for this activity after
        // it is destroyed.
        RequestDispatcher.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onItemClick(SearchListBean.DataBean bean) {
        Intent intent = new Intent(getBaseContext(), ArticleDetailActivity.class);
        // The article id arrives as a string and is parsed to int, so a non-numeric id throws
        // NumberFormatException.
        intent.putExtra("id", Integer.parseInt(bean.getId()));
        startActivity(intent);
    }

    @Override
    public void onItemClick(VideoListBean.DataBean bean) {
        Intent intent = new Intent(getBaseContext(), VideoListPlayerActivity.class);
        intent.putExtra("id", bean.getId());
        intent.putExtra("columns", 1);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event) {
        // After a login, the user is read again and the event name is matched against the "from"
        // tags z101 and z102, so the sign-up or meeting-info click runs again with a user present.
        if (event.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {//登录成功
            try {
                user = dbUtils.findFirst(User.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if ("z101".equals(event.getName())) {
                clickMenu(detail2View);
            } else if ("z102".equals(event.getName())) {
                clickMenu(detail3View);
            }

        }
    }

    //暂停WebView中的js
    @Override
    public void onPause() {
        super.onPause();
        // From API 11 onward, WebView.onPause is called directly. Older versions call it through
        // reflection, and any failure there is only printed.
        if (Build.VERSION.SDK_INT >= 11)
            contentWebView.onPause();
        else {
            try {
                WebView.class.getMethod("onPause").invoke(contentWebView, (Object[]) null);
            } catch (Exception e) {  //反射实现暂停js
                e.printStackTrace();
            }
        }
    }

    //唤醒WebView中的js
    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause, resuming the WebView directly from API 11 onward or through reflection
        // on older versions.
        if (Build.VERSION.SDK_INT >= 11)
            contentWebView.onResume();
        else {
            try {
                WebView.class.getMethod("onResume").invoke(contentWebView, (Object[]) null);
            } catch (Exception e) {  //反射实现唤醒js
                e.printStackTrace();
            }
        }
    }

    //停止WebView中的js
    @Override
    public void onStop() {
        super.onStop();
        // Any page load still in progress stops when the activity is no longer visible.
        contentWebView.stopLoading();
    }
}
