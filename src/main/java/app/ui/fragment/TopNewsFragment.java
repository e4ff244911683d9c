/*
 * Shows a paged, pull-to-refresh list of headline items fetched over HTTP and opens a detail
 * screen chosen by each item's content type. reload(categoryId) or the no-network retry resets
 * paging state and calls requestNews, which sends a GET with the page number, a page size of 15
 * and the last item's time. The response is parsed on a background thread and posted to
 * dataHandler, which replaces or appends to newsList and refreshes the adapter. The paging flags
 * are shared by the list listeners, requestNews and the handler, and the injected views exist only
 * after onCreateView, so initListView runs later in onActivityCreated.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.NewsAdapter;
import app.base.AppGlobals;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.util.ClickUtils;
import app.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.entity.TopNews;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页头条列表
 */
public class TopNewsFragment extends BaseFragment {
    /**
     * Injected fields are null until ViewUtils.inject runs in onCreateView.
     */
    @ViewInject(R.id.layout_no_net)
    private View noNetView;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    private NewsAdapter adapter;
    /**
     * The adapter holds this same list, so changes become visible after notifyDataSetChanged.
     */
    private List<TopNews> newsList = new ArrayList<>();

    @ViewInject(R.id.process_layout)
    private View loadingView;
    /**
     * Set once a page comes back with fewer than 15 items; requestNews then refuses to send until
     * a reset clears it.
     */
    private boolean isLastPage = false;// 是否是最后一页
    /**
     * When true, the next successful response replaces the list instead of appending, and the
     * handler clears it.
     */
    private boolean isRefreshing = true;// 是否刷新
    /**
     * While true, requestNews skips onLoadEnd; the first successful response hides the loading
     * view and clears it.
     */
    private boolean isShowingLoading = true;// 是否显示loading
    /**
     * Kept so a pull-to-refresh or reload can cancel the request still in flight.
     */
    private HttpHandler<?> httpHandler;// http句柄
    private String categoryId;// 栏目ID
    /**
     * Starts at 1, is incremented by the last-item listener and is reset to 1 by every refresh
     * path.
     */
    private int pageNo = 1;// 当前页码
    private boolean isReloading = false;// 是否正在重新加载数据
    /**
     * Sent as lasttime only when non-empty, so page-1 requests omit it.
     */
    private String lastTime = "";// 最后一条数据的时间
    public String channelIds;// 当前显示的频道列表
    private View rootView;

    @OnItemClick(R.id.index_list)
    public void onNewsItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Rapid repeat taps are ignored.
        if (ClickUtils.isFastClick())
            return;
        YoYo.with(Techniques.Pulse).duration(300L).playOn(view);
        // The detail screen opens after the 300 ms pulse, so the animation is seen first.
        runDelayed(300, new Runnable() {
            @Override
            public void run() {
                TopNews news = (TopNews) parent.getItemAtPosition(position);

                // The footer was added with null data, so tapping it yields null here.
                if (news == null) {
                    return;
                }
                // Gallery, video, special-column and ad items each get their own screen; any other
                // type opens the article screen with just the id.
                if (news.getCtype() == TopNews.EnumCtype.GALLERY.getValue()) {// 图册
                    Intent intent = new Intent(getActivity(), PictureDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    intent.putExtra("title", news.getTitle());
                    intent.putExtra("time", news.getPubTime());
                    intent.putExtra("imgUrl", news.getImageUrl());
                    startActivity(intent);

                } else if (news.getCtype() == TopNews.EnumCtype.VIDEO.getValue()) {// 视频
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    intent.putExtra("imgUrl", news.getImageUrl());
                    startActivity(intent);
                } else if (news.getCtype() == TopNews.EnumCtype.SPECIALCOLUMN.getValue()) {// 专栏
                    Intent intent = new Intent(getActivity(), SpecialColumnNewsDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    startActivity(intent);
                } else if (news.getCtype() == TopNews.EnumCtype.ADV.getValue()) { // 广告
                    Intent intent = new Intent(getActivity(),
                            BrowserActivity.class);
                    // Ads whose memo equals this label also get sharing turned on, with the item
                    // title.
                    if ("专题".equals(news.getAdMemo())) {
                        intent.putExtra("show_share", true);
                        intent.putExtra("share_title", news.getTitle());
                    }
                    intent.putExtra("url", news.getAdUrl());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    startActivity(intent);
                }
            }
        });

    }

    @OnClick(R.id.layout_no_net)
    public void onNoNetClick(View v) {
        // Retry restores the loading view and the same page-1 state as reload.
        noNetView.setVisibility(View.GONE);
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        isShowingLoading = true;

        pageNo = 1;
        isRefreshing = true;
        lastTime = "";
        isLastPage = false;
        isReloading = false;

        requestNews();
    }

    private void initListView() {
        // 添加listview 的footview
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footview, null);
        listView.getRefreshableView().addFooterView(footView, null, true);

        // The adapter also gets dataHandler, whose case 15 removes a row by position.
        adapter = new NewsAdapter(getActivity(), newsList, R.layout.link_topnews_item, 0, dataHandler);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                isRefreshing = true;
                lastTime = "";
                isLastPage = false;

                // Cancelling first keeps an older page from landing after the refresh.
                if (httpHandler != null) {
                    httpHandler.cancel();
                }
                requestNews();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                // The page is advanced before the network check. Offline (netState -1) nothing is
                // sent, and unless isReloading is set the state goes back to page 1. Online, a set
                // isReloading likewise restarts from page 1 before requesting.
                pageNo++;
                if (((MainActivity) getActivity()).application.netState == -1) {
                    if (!isReloading) {
                        pageNo = 1;
                        isRefreshing = true;
                        lastTime = "";
                        isLastPage = false;
                    }

                } else {
                    if (isReloading) {
                        pageNo = 1;
                        isRefreshing = true;
                        lastTime = "";
                        isLastPage = false;
                    }

                    requestNews();
                }

            }
        });

        // Turns off the list's over-scroll effect.
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Joins the user's channel ids with "|"; ids 3, 7 and 9 give "3|7|9", and a null or empty list
     * gives "".
     */
    private void buildChannelIds() {
        ArrayList<ChannelItem> channelItemList = (ArrayList<ChannelItem>) ChannelManage
                .getManage(LinkApplication.getApp().getSQLHelper()).getUserChannel();
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        if (channelItemList != null && channelItemList.size() > 0) {
            for (ChannelItem item : channelItemList) {
                if (isFirst) {
                    isFirst = false;
                    sb.append(item.getId());
                } else {
                    sb.append("|").append(item.getId());
                }
            }
        }
        channelIds = sb.toString();
    }

    public class NewsRequestCallback extends RequestCallBack<String> {

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> response) {
            // Hides the retry view, then parses off the main thread; results come back as message
            // 0 with the list or 1 with error text.
            Log.i("info", response.result);
            noNetView.setVisibility(View.GONE);
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        Log.e("首页3","返回");
                        JSONObject jsonObject = new JSONObject(response.result);
                        String errorMessage = EntityJsonParser.getErrorMessage(jsonObject);
                        // An empty error message means the payload holds a list.
                        if ("".equals(errorMessage)) {
                            List<TopNews> list = EntityJsonParser.parseTopNewsList(jsonObject);
                            dataHandler.obtainMessage(0, list).sendToTarget();

                            // Fewer items than the 15 requested marks the end; 12 items on page 3
                            // set isLastPage, so the next scroll shows the last-page toast.
                            if (list.size() < 15) {// 是最后一页
                                isLastPage = true;
                            }
                            Log.e("首页4","结束返回");
                        } else {

                            dataHandler.obtainMessage(1, errorMessage).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // When the fragment is detached its resources are unavailable, so an empty
                        // message is sent instead.
                        dataHandler.obtainMessage(1, isAdded() ? getResources().getString(R.string.parse_json_error) : "")
                                .sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Shows the tap-to-retry view, whose handler resets paging and requests again.
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * background parse hands results back to that thread.
     */
    private Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 数据请求成功
                    // On a refresh the old items are cleared first, so page 1 replaces the list
                    // rather than extending it.
                    if (isRefreshing) {
                        newsList.clear();
                        isRefreshing = false;
                    }
                    newsList.addAll((List<TopNews>) msg.obj);

                    // Both flags are cleared when a response arrives. A restart from page 1
                    // (pull or reload) cancels the request in flight first.
                    if (newsList != null && newsList.size() > 0) {
                        int size = newsList.size();
                        // The newest last item's publish time becomes the lasttime sent with the
                        // next page.
                        lastTime = newsList.get(size - 1).getPubTime();
                    }
                    adapter.notifyDataSetChanged();

                    // Only page-1 results end the pull-to-refresh spinner and scroll back to the
                    // top.
                    if (pageNo == 1) {// 滚动到列表顶
                        listView.onRefreshComplete();
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }
                    if (isShowingLoading) {// 去掉初始的等待进度条
                        isShowingLoading = false;
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 15:
                    // 移除指定位置的条目
                    int position = (Integer) msg.obj;
                    // Out-of-range positions are ignored, but the adapter is still notified.
                    if (position < newsList.size()) {
                        newsList.remove(position);
                    }
                    adapter.notifyDataSetChanged();
            }
        }
    };

    private void requestNews() {
        Log.e("首页1","调用");
        if (!isShowingLoading) {
            onLoadEnd();
        }

        // Nothing is requested until newInstance or reload supplies a category.
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }

        isReloading = false;

        // At the last page a toast is shown and no request is sent.
        if (isLastPage) {
            showToast(R.string.last_page);
            return;
        }

        HttpUtils http = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        // For page 2 with a known last time the query carries pageNo=2, pageSize=15 and lasttime.
        requestParams.addQueryStringParameter("pageNo", "" + pageNo);
        requestParams.addQueryStringParameter("pageSize", "15");
        if (!StringUtils.isEmpty(lastTime)) {
            requestParams.addQueryStringParameter("lasttime", "" + lastTime);
        }
        // AppGlobals.pendingPushData is appended unencoded as the appset query value.
        String params= AppGlobals.pendingPushData;
        Log.e("首页2","正式调用"+params);
        httpHandler = http.send(HttpRequest.HttpMethod.GET,
                "http://api.newsportal.example/api/Portal/TopNewAds?appset="+params
                ,requestParams,
                new NewsRequestCallback());
    }

    /**
     * Empty ids are ignored; otherwise all paging state is reset, the loading view shown, any
     * request in flight cancelled and page 1 requested.
     */
    public void reload(String categoryId) {
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }

        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        isShowingLoading = true;
        pageNo = 1;
        isRefreshing = true;
        lastTime = "";
        isLastPage = false;
        isReloading = false;

        this.categoryId = categoryId;
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        requestNews();
    }

    /**
     * The category is set on the field, not in an arguments Bundle, so only this instance carries
     * it.
     */
    public static TopNewsFragment newInstance(String categoryId) {
        TopNewsFragment f = new TopNewsFragment();
        f.categoryId = categoryId;
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and click handlers are bound by ViewUtils.inject right after inflation.
        rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
        //初始化注解框架
        ViewUtils.inject(this, rootView);//注入view和事件
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the injected list view exists when the footer, adapter and
        // listeners are attached.
        initListView();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only calls the base class; no request is restarted on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
