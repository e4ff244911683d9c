/*
 * Lists articles of one category type in a pull-to-refresh list with a footer, fetching pages from
 * an article-list endpoint. initList adds headers for some types, wires refresh and load-more,
 * then calls changeType to start the first load. loadData sends a GET with pageNo, pageSize and
 * type. ArticleListCallback parses the reply in the background and posts it to the handler, which
 * replaces or appends items. Type "3" loads a single page of 10 items. A click opens a detail
 * screen chosen by the item's content type.
 */
package com.beldevo.client.activity.fragment;

import android.annotation.SuppressLint;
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
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import app.adapter.TagNewsAdapter;
import com.beldevo.client.entity.TagNews;
import com.beldevo.client.entity.TopNews;
import app.json.EntityJsonParser;
import app.util.StringUtils;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type is set only through the one-argument constructor, not a Bundle, so an instance built with
 * the no-arg constructor has a null type.
 */
@SuppressLint("ValidFragment")
public class HotReadFragment extends BaseFragment {
    private View rootView;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    private TagNewsAdapter adapter;
    @ViewInject(R.id.process_layout)
    private View processLayout;
    @ViewInject(R.id.layout_no_net)
    private View noNetLayout;

    private List<TagNews> items = new ArrayList<TagNews>();
    /**
     * Sent as the "type" query parameter and passed to the adapter; it also picks the header and
     * the page size.
     */
    private String type;
    private HttpHandler<?> httpHandler;
    /**
     * Set when a page returns fewer than 15 articles; loads then only toast until refresh,
     * changeType or retry clears it.
     */
    private boolean lastPageReached = false;

    /**
     * When true, the next successful page replaces items instead of appending; the handler clears
     * it.
     */
    private boolean resetOnLoad = true;
    /**
     * While true, loadData skips onLoadStart because processLayout already shows progress; the
     * first page clears it.
     */
    private boolean initialLoad = true;
    private int pageNo = 1;
    /**
     * Set by a load-more while offline; the next online load-more then restarts at page 1.
     */
    private boolean pendingReset = false;

    public HotReadFragment() {
    }

    public HotReadFragment(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_tagnews_frag, null);
        ViewUtils.inject(this, rootView);

        // initList ends with changeType, so the first load is sent from here without checking
        // netState.
        initList();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initList() {

        LayoutInflater li = LayoutInflater.from(getActivity());

        // Headers and the footer are added before setAdapter; on older Android versions ListView
        // rejects headers added after an adapter is set.
        if ("3".equals(type)) {
            View headView = li
                    .inflate(R.layout.headview_hotread_title, null);
            listView.getRefreshableView().addHeaderView(headView,
                    null, true);
        }
        if ("8".equals(type)) {
            View headView = li
                    .inflate(R.layout.headstatus, null);
            listView.getRefreshableView().addHeaderView(headView,
                    null, true);
        }
        View footView = li
                .inflate(R.layout.list_footview, null);
        listView.getRefreshableView().addFooterView(footView,
                null, true);

        adapter = new TagNewsAdapter(getActivity(), items, R.layout.link_topnews_item_for_main, 0, type);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh restarts at page 1 and, unlike load-more, sends the request without
                // checking netState.
                pageNo = 1;
                resetOnLoad = true;
                lastPageReached = false;
                loadData();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page advances before the network check. Example: offline at page 2, this
                // makes 3, and the else branch sets it back to 1 with pendingReset; once online,
                // the next event makes 2, and the pending reset turns it into a reload of page 1.
                pageNo++;
                //加载更多的时候，如果网络连接不可用，则不进行加载，并且不刷新listview
                if (((MainActivity) getActivity()).application.netState != -1) {
                    if (pendingReset) {
                        pageNo = 1;
                        resetOnLoad = true;
                        lastPageReached = false;
                    }
                    loadData();
                } else {
                    if (!pendingReset) {
                        pageNo = 1;
                        resetOnLoad = true;
                        lastPageReached = false;
                        pendingReset = true;
                    }
                }
            }
        });
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Starts the first load with the type given to the constructor.
        changeType(type);
    }

    /**
     * Starts over for a new type, ignored when empty. It shows the full progress layout and resets
     * paging so the first page replaces the list.
     */
    public void changeType(String type) {

        if (StringUtils.isEmpty(type)) {
            return;
        }

        if (processLayout != null) {
            processLayout.setVisibility(View.VISIBLE);
        }

        initialLoad = true;
        pageNo = 1;
        resetOnLoad = true;
        lastPageReached = false;
        pendingReset = false;
        this.type = type;

        loadData();
    }

    private void loadData() {
        //开始加载
        if (!initialLoad) {
            onLoadStart();
        }

        if (StringUtils.isEmpty(type)) {
            return;
        }

        //类型3只加载第一页
        if ("3".equals(type) && pageNo > 1) {
            return;
        }
        // A reset left pending by an offline load-more is consumed by this load.
        pendingReset = false;
        if (lastPageReached) {
            showToast(R.string.last_page);
            return;
        }
        // Each call sends a new request and overwrites the stored handle; replies carry no request
        // tag.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("pageNo", "" + pageNo);
        // Type 3 asks for 10 items, but the callback compares with 15, so a full type 3 page of 10
        // still sets lastPageReached.
        if ("3".equals(type)) {
            params.addQueryStringParameter("pageSize", "" + 10);
        } else {
            params.addQueryStringParameter("pageSize", "" + 15);
        }
        params.addQueryStringParameter("type", type);

        httpHandler = http.send(HttpRequest.HttpMethod.GET, "http://newapi.retailnews.example/api/RetailNews/ArticleList",
                params, new ArticleListCallback());
    }

    /**
     * Plays a 300 ms pulse, then opens the matching detail screen after the same delay.
     */
    @OnItemClick(R.id.index_list)
    public void onArticleClick(AdapterView<?> parent, final View view, final int position, long id) {

        //点击效果
        YoYo.with(Techniques.Pulse).duration(300).playOn(view);

        runDelayed(300, new Runnable() {
            @Override
            public void run() {

                TagNews item = (TagNews) parent.getItemAtPosition(position);
                // Header and footer rows were added with null data, so getItemAtPosition returns
                // null for them and the click does nothing.
                if (item != null) {
                    // Galleries, videos and special columns each get their own screen; galleries
                    // also pass the title, time and image so the screen can show them at once.
                    if (item.getCtype() == TopNews.EnumCtype.GALLERY.getValue()) {
                        Intent intent = new Intent(HotReadFragment.this.getActivity(), PictureDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("time", item.getPubTime());
                        intent.putExtra("imgUrl", item.getImageUrl());
                        startActivity(intent);
                    } else if (item.getCtype() == TopNews.EnumCtype.VIDEO.getValue()) {
                        Intent intent = new Intent(HotReadFragment.this.getActivity(), VideoDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        intent.putExtra("imgUrl", item.getImageUrl());
                        startActivity(intent);
                    } else if (item.getCtype() == TopNews.EnumCtype.SPECIALCOLUMN.getValue()) {
                        Intent intent = new Intent(HotReadFragment.this.getActivity(), SpecialColumnNewsDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    } else {
                        // Any other content type opens ArticleDetailActivity with only the id.
                        Intent intent = new Intent(HotReadFragment.this.getActivity(), ArticleDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Hides the no-network layout and reloads the current type from page 1 with the full progress
     * layout.
     */
    @OnClick(R.id.retry_btn)
    public void onRetryClick(View view) {
        noNetLayout.setVisibility(View.GONE);

        if (processLayout != null) {
            processLayout.setVisibility(View.VISIBLE);
        }

        initialLoad = true;
        pageNo = 1;
        resetOnLoad = true;
        lastPageReached = false;
        pendingReset = false;

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * what 0 carries a page of articles and what 1 an error text; any reply is applied.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The first page after a reset replaces the list; later pages append.
                    if (resetOnLoad) {
                        items.clear();
                        resetOnLoad = false;
                    }

                    items.addAll((List<? extends TagNews>) msg.obj);

                    adapter.notifyDataSetChanged();

                    // Only page 1 ends the refresh spinner and scrolls the list back to the top.
                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                        //列表置顶
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }

                    if (initialLoad) {
                        initialLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }

                    break;

                case 1:
                    listView.onRefreshComplete();
                    // Errors hide the progress layout but leave initialLoad set, so the next
                    // loadData still skips onLoadStart.
                    if (processLayout != null) {
                        processLayout.setVisibility(View.GONE);
                    }
                    if (HotReadFragment.this.getActivity() != null) {
                        Toast.makeText(HotReadFragment.this.getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    class ArticleListCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);

            // A reply means the network works, so the no-network layout is hidden before parsing.
            noNetLayout.setVisibility(View.GONE);

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);

                        //出错信息
                        String errMsg = EntityJsonParser.getErrorMessage(jsonObject);
                        if ("".equals(errMsg)) {
                            List<TagNews> values = EntityJsonParser.parseTagNews(jsonObject);

                            handler.obtainMessage(0, values).sendToTarget();
                            // lastPageReached is set from the background thread after the page
                            // message is queued.
                            if (values.size() < 15) {
                                lastPageReached = true;
                            }
                        } else {
                            handler.obtainMessage(1, errMsg).sendToTarget();
                        }
                    } catch (JSONException e) {
                        // A JSON parse failure becomes an error message; the text is empty when
                        // the fragment is not added, because getResources needs an attached
                        // fragment.
                        handler.obtainMessage(1, isAdded() ? getResources().getString(R.string.parse_json_error) : "")
                                .sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Shows the no-network layout with its retry button and stops both progress
            // indicators.
            noNetLayout.setVisibility(View.VISIBLE);
            listView.onRefreshComplete();
            if (processLayout != null) {
                processLayout.setVisibility(View.GONE);
            }
        }
    }
}
