/*
 * Shows a paged, pull-to-refresh list of tagged news for one string type, fetched from a portal
 * article endpoint, and opens the matching detail screen when an item is tapped. requestNewsList
 * cancels any earlier request and sends a new one with a NewsListCallback. That callback shows or
 * hides a no-network panel, parses the JSON on a background thread and posts the result to
 * resultHandler. The paging state, the loading flag and the news list are shared between the
 * callback, the handler and the list listeners. Type "3" gets a header view and loads only a
 * single page of ten.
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

import app.base.BaseFragment;
import app.adapter.TagNewsAdapter;
import app.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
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
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.activity.PictureDetailActivity;
import com.beldevo.client.activity.SpecialColumnNewsDetailActivity;
import com.beldevo.client.activity.VideoDetailActivity;
import com.beldevo.client.entity.TagNews;
import com.beldevo.client.entity.TopNews;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.EntityJsonParser;

public class NewsListFragment extends BaseFragment {

    /**
     * Callback for one article request; transport failures are handled here directly rather than
     * through the handler.
     */
    public class NewsListCallback extends RequestCallBack<String> {

        /**
         * Clears the loading flag, undoes the page advance made by the last-item listener and
         * shows the no-network panel, whose retry button restarts from page 1.
         */
        @Override
        public void onFailure(final HttpException arg0, final String arg1) {
            loading = false;
            if (pageNo > 1) {
                pageNo--;
            }
            noNetLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoading(final long total, final long current, final boolean isUploading) {}

        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);
            // Any reply counts as the network being available, even one whose body later fails to
            // parse.
            noNetLayout.setVisibility(View.GONE);
            runInBackground(new Runnable() {

                @Override
                public void run() {
                    List<TagNews> newsList = null;

                    try {
                        final JSONObject jsonObject = new JSONObject(responseInfo.result);
                        final String errmsg = EntityJsonParser.getErrorMessage(jsonObject);

                        // An empty error message means success; any other text becomes the failure
                        // message.
                        if ("".equals(errmsg)) {
                            newsList = EntityJsonParser.parseTagNewsList(jsonObject);
                            resultHandler.obtainMessage(0, newsList).sendToTarget();

                            // Fewer than 15 items ends paging. Type "3" asks for only 10 per page,
                            // so its single page always meets this test.
                            if (newsList.size() < 15) {
                                lastPageReached = true;
                            }
                        } else {
                            resultHandler.obtainMessage(1, errmsg).sendToTarget();
                        }

                    } catch (final JSONException e) {
                        // While detached, an empty message is sent instead of reading resources.
                        resultHandler.obtainMessage(
                                1, isAdded() ? getResources().getString(R.string.parse_json_error) : "").sendToTarget();
                    }
                }
            });
        }
    }

    private TagNewsAdapter adapter;
    private View contentView;
    private boolean lastPageReached = false;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    private boolean loadRequested = false;
    private boolean loading = false;
    /**
     * Backing list handed to the adapter; the handler clears it or appends to it, then notifies
     * the adapter.
     */
    private List<TagNews> newsList = new ArrayList<TagNews>();
    @ViewInject(R.id.process_layout)
    private View progressLayout;
    @ViewInject(R.id.layout_no_net)
    private View noNetLayout;
    /**
     * Sent as the type query parameter; an empty value blocks every request.
     */
    private String newsType;

    private int pageNo = 1;
    /**
     * Handle of the in-flight request, cancelled before a newer one is sent.
     */
    private HttpHandler<?> requestHandler;
    private boolean refreshing = true;
    private boolean showProgress = true;
    /**
     * In these messages, what 0 carries a parsed page and what 1 an error text. There is no
     * sequence check; superseded replies rely on requestHandler.cancel.
     */
    private Handler resultHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            loading = false;
            switch (msg.what) {
                case 0:
                    // The first result after a refresh, retry or reload replaces the list; later
                    // ones are appended.
                    if (refreshing) {
                        newsList.clear();
                        refreshing = false;
                    }

                    newsList.addAll((List<TagNews>) msg.obj);
                    adapter.notifyDataSetChanged();

                    // Only page 1 ends the refresh indicator and scrolls back to the top.
                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }

                    if (showProgress) {
                        showProgress = false;
                        progressLayout.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // Steps back the page that failed, so the next scroll to the end asks for it
                    // again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    // A toast needs a Context; with no attached activity the message is dropped.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Callers set pageNo, refreshing and lastPageReached first. Returns without sending when the
     * type is empty, or when type "3" asks for a page beyond the first. Once the last page is
     * reached, only a toast is shown.
     */
    private void requestNewsList() {
        if (!showProgress) {
            NewsListFragment.this.onLoadEnd();
        }

        if (StringUtils.isEmpty(newsType)) {
            return;
        }
        if("3".equals(newsType)){
            if(pageNo>1)
                return;
        }

        loadRequested = false;

        if (lastPageReached) {
            this.showToast(R.string.last_page);
        } else {
            final HttpUtils httpUtils = new HttpUtils();
            final RequestParams params = new RequestParams();
            params.addQueryStringParameter("pageNo", "" + pageNo);
            // Type "3" asks for 10 items per page; other types ask for 15.
            if("3".equals(newsType)){
                params.addQueryStringParameter("pageSize", "10");
            }else{
                params.addQueryStringParameter("pageSize", "15");
            }

            params.addQueryStringParameter("type", newsType);
            if (requestHandler != null) {
                requestHandler.cancel();
            }
            // Set before sending so the last-item listener does not request another page
            // meanwhile; both the handler and onFailure clear it.
            loading = true;
            requestHandler = httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.retailnews.example/api/portal/ArticleList", params, new NewsListCallback());
        }
    }

    /**
     * Runs from onCreateView after injection and after newsType is resolved, because the header
     * and the adapter depend on the type.
     */
    private void setupList() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if(newsType!=null&&newsType.equals("3")) {
            // Header and footer are added with null data, so taps on them yield null from
            // getItemAtPosition and the click handler returns.
            View headView = inflater.inflate(R.layout.headview_hotread, null);
            listView.getRefreshableView().addHeaderView(headView, null, true);
        }
        View footView = inflater.inflate(R.layout.list_footview, null);
        listView.getRefreshableView().addFooterView(footView, null, true);

        adapter = new TagNewsAdapter(getActivity(), newsList, R.layout.link_topnews_item_for_main,0,newsType);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                refreshing = true;
                lastPageReached = false;
                requestNewsList();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (loading) {
                    return;
                }
                // The page is advanced first; the branches below either keep the advance or reset
                // paging to page 1.
                pageNo++;
                // -1 means no network
                if(((MainActivity) getActivity()).application.netState == -1){
                    // Offline, no request is sent. With no load pending, the paging state returns
                    // to page 1, so the next successful request replaces the list.
                    if (!loadRequested) {
                        pageNo = 1;
                        refreshing = true;
                        lastPageReached = false;
                    }
                }else{
                    // With a load pending, paging restarts at page 1 instead of appending the next
                    // page.
                    if (loadRequested) {
                        pageNo = 1;
                        refreshing = true;
                        lastPageReached = false;
                    }
                    requestNewsList();
                }

            }
        });
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    /**
     * Stores the type both in the field and in the arguments; onCreateView reads the arguments
     * when the field is null, as after recreation.
     */
    public static NewsListFragment newInstance(final String newsType) {
        final NewsListFragment fragment = new NewsListFragment();

        fragment.newsType = newsType;
        final Bundle args = new Bundle();
        args.putString("newsType", newsType);
        fragment.setArguments(args);

        return fragment;
    }

    @OnItemClick(R.id.index_list)
    public void onNewsItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Plays a 300 ms pulse on the tapped row; the detail screen opens after the same delay.
        com.daimajia.androidanimations.library.YoYo.with(Techniques.Pulse).duration(300L).playOn(view);

        runDelayed(300, new Runnable() {
            @Override
            public void run() {
                final TagNews newsInfo = (TagNews) parent.getItemAtPosition(position);

                if (newsInfo == null) {
                    return;
                }
                // ctype picks the screen. Gallery items pass id, title, time and image; video
                // items pass id and image. Special-column items and any other type pass only the
                // id, and the other types open the article screen.
                if (newsInfo.getCtype() == TopNews.EnumCtype.GALLERY.getValue()) {
                    final Intent newPageIntent = new Intent(getActivity(), PictureDetailActivity.class);
                    newPageIntent.putExtra("id", newsInfo.getId());
                    newPageIntent.putExtra("title", newsInfo.getTitle());
                    newPageIntent.putExtra("time", newsInfo.getPubTime());
                    newPageIntent.putExtra("imgUrl", newsInfo.getImageUrl());
                    startActivity(newPageIntent);
                }else if (newsInfo.getCtype() == TopNews.EnumCtype.VIDEO.getValue()) {
                    final Intent newPageIntent = new Intent(getActivity(), VideoDetailActivity.class);
                    newPageIntent.putExtra("id", newsInfo.getId());
                    newPageIntent.putExtra("imgUrl", newsInfo.getImageUrl());
                    startActivity(newPageIntent);
                }else if(newsInfo.getCtype()==TopNews.EnumCtype.SPECIALCOLUMN.getValue()){
                    final Intent newPageIntent = new Intent(getActivity(),SpecialColumnNewsDetailActivity.class);
                    newPageIntent.putExtra("id", newsInfo.getId());
                    startActivity(newPageIntent);
                }else {
                    final Intent newPageIntent = new Intent(getActivity(), ArticleDetailActivity.class);
                    newPageIntent.putExtra("id", newsInfo.getId());
                    startActivity(newPageIntent);
                }
            }
        });
    }

    /**
     * Retry from the no-network panel: hides it, shows progress and reloads page 1 of the current
     * type.
     */
    @OnClick(R.id.txt_net_retry)
    public void onRetryClick(final View view) {
        noNetLayout.setVisibility(View.GONE);
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        showProgress = true;
        pageNo = 1;
        refreshing = true;
        lastPageReached = false;
        loadRequested = false;

        requestNewsList();
    }

    /**
     * Switches to a new non-empty type and reloads from page 1; the list is replaced once the
     * result arrives.
     */
    public void reloadForType(final String type) {
        if (StringUtils.isEmpty(type)) {
            return;
        }

        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        showProgress = true;
        pageNo = 1;
        refreshing = true;
        lastPageReached = false;
        loadRequested = false;
        newsType = type;

        requestNewsList();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.a_tagnews_frag, null);
        ViewUtils.inject(this, contentView);
        // A type set by newInstance takes precedence; the arguments are the fallback after
        // recreation.
        if (newsType == null && getArguments() != null) {
            newsType = getArguments().getString("newsType");
        }

        setupList();

        return contentView;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

}
