/*
 * Shows author search results for one query key in a pull-to-refresh list, fetched 15 at a time
 * from a search endpoint with xUtils HttpUtils. loadData cancels any earlier request and sends a
 * GET with pageNo, pageSize and Key. SearchAuthorCallback parses the reply on a background thread
 * and posts a message to the handler, which replaces or appends items on the handler's thread.
 * changeType, pull-to-refresh and retry reset the shared paging flags before a fresh load. A
 * request id carried by each callback and message lets the handler drop replies from requests that
 * were replaced.
 */
package com.beldevo.client.activity.fragment;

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
import com.beldevo.client.activity.AuthorDetailActivity;
import com.beldevo.client.activity.SearchActivity;
import app.adapter.FriendAdapter;
import app.json.EntityJsonParser;
import com.beldevo.client.entity.Friend;
import app.util.ClickUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorSearchResultFragment extends BaseFragment {
    private View rootView;
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    private FriendAdapter adapter;
    @ViewInject(R.id.process_layout)
    private View processLayout;
    @ViewInject(R.id.layout_no_author)
    private View noAuthorLayout;
    @ViewInject(R.id.layout_no_net)
    private View noNetLayout;

    /**
     * Backing list shared with FriendAdapter; only the handler changes it, then calls
     * notifyDataSetChanged.
     */
    private List<Friend> items = new ArrayList<Friend>();
    /**
     * Search term sent as the Key query parameter; loadData sends nothing while it is empty.
     */
    private String key;
    /**
     * Handle of the latest request, cancelled before the next one is sent.
     */
    private HttpHandler<?> httpHandler;
    /**
     * Incremented for every request sent, so replies to a replaced request are ignored.
     */
    private int requestId = 0;
    /**
     * True from sending a request until its reply has been handled.
     */
    private boolean loading = false;
    /**
     * Set when a page returns fewer than 15 friends; after that, loads only toast until refresh,
     * changeType or retry clears it.
     */
    private boolean lastPageReached = false;

    /**
     * When true, the next successful page replaces items instead of appending; the handler clears
     * it after one use.
     */
    private boolean resetOnLoad = true;
    /**
     * True until the first page arrives. While it is set, loadData skips onLoadStart because
     * processLayout is already showing progress.
     */
    private boolean initialLoad = true;
    /**
     * One-based page sent with the request; the handler also uses pageNo == 1 to end the refresh
     * spinner and scroll to the top.
     */
    private int pageNo = 1;
    /**
     * When set, the next online load-more restarts at page 1 instead of continuing; loadData
     * clears it.
     */
    private boolean pendingReset = false;

    /**
     * The key is stored in a field, not in the arguments bundle.
     */
    public static AuthorSearchResultFragment newInstance(String key) {
        AuthorSearchResultFragment fragment = new AuthorSearchResultFragment();
        fragment.key = key;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
        ViewUtils.inject(this, rootView);
        // Skipped when netState is -1, so nothing loads until pull-to-refresh, changeType or
        // retry.
        if (((SearchActivity) getActivity()).application.netState != -1) {
            loadData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initList();
    }

    private void initList() {

        // The adapter holds the same items list, so changes made by the handler appear after
        // notifyDataSetChanged.
        adapter = new FriendAdapter(getActivity(), items, R.layout.link_attention_item, R.drawable.default_avatar);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh restarts at page 1, replaces the list and clears the end marker;
                // no request is sent while netState is -1.
                pageNo = 1;
                resetOnLoad = true;
                lastPageReached = false;
                if (((SearchActivity) getActivity()).application.netState != -1) {
                    loadData();
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Repeated last-item events during a request are ignored, so pageNo is not
                // advanced twice for one page.
                if (loading) {
                    return;
                }
                // The page is incremented before the network check. When offline, the else branch
                // puts it back to 0 and marks a reset, so the next load starts over at page 1.
                pageNo++;
                //加载更多的时候，如果网络连接不可用，则不进行加载，并且不刷新listview
                if (((SearchActivity) getActivity()).application.netState != -1) {
                    // A pending reset turns this load-more into a fresh load of page 1.
                    if (pendingReset) {
                        pageNo = 1;
                        resetOnLoad = true;
                        lastPageReached = false;
                    }
                    loadData();
                } else {
                    if (!pendingReset) {
                        pageNo = 0;
                        resetOnLoad = true;
                        lastPageReached = false;
                    }
                }
            }
        });
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Starts a new search, ignored for an empty key. It shows the full progress layout and sets
     * initialLoad so the handler hides that layout when the first page arrives.
     */
    public void changeType(String key) {

        if (StringUtils.isEmpty(key)) {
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
        this.key = key;

        loadData();
    }

    private void loadData() {
        //开始加载
        if (!initialLoad) {
            onLoadStart();
        }

        // An empty key sends no request, but onLoadStart may already have run above.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        // lastPageReached is checked after onLoadStart. A load-more past the end therefore still
        // starts the loading state and then only toasts.
        pendingReset = false;
        if (lastPageReached) {
            showToast(R.string.last_page);
            return;
        }
        // Cancelling the old request keeps at most one in flight, and incrementing requestId makes
        // any late reply to it stale.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        // This runs before the callback is built because SearchAuthorCallback copies requestId in
        // its field initializer. Example: a second search raises requestId to 2; a late reply to
        // the first still carries 1, and the handler returns early.
        requestId++;
        loading = true;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("pageNo", "" + pageNo);
        // The page size 15 matches the values.size() < 15 end-of-list check in the callback.
        params.addQueryStringParameter("pageSize", "" + 15);
        params.addQueryStringParameter("Key", key);

        httpHandler = http.send(HttpRequest.HttpMethod.GET, "http://newapi.retailnews.example/api/RetailNews/SearchAuthor",
                params, new SearchAuthorCallback());
    }

    /**
     * Fast repeat clicks are dropped. Otherwise a 300 ms pulse plays, and the delayed runnable
     * then opens AuthorDetailActivity with the friend's uid as "id".
     */
    @OnItemClick(R.id.index_list)
    public void onAuthorClick(AdapterView<?> parent, final View view, final int position, long id) {

        if (ClickUtils.isFastClick()) {
            return;
        }

        //点击效果
        YoYo.with(Techniques.Pulse)
                .duration(300)
                .playOn(view);

        runDelayed(300, new Runnable() {
            @Override
            public void run() {

                // The item is read through the list's adapter at the clicked position.
                Friend item = (Friend) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), AuthorDetailActivity.class);
                intent.putExtra("id", item.getUid());
                startActivity(intent);
            }
        });
    }

    /**
     * Hides the no-network layout and starts over for the current key with the same state
     * changeType sets.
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

    /**
     * Applies replies on the handler's thread. what 0 carries a page of friends and what 1 an
     * error text, and arg1 carries the request id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies to a replaced request are dropped without touching loading or the list.
            if (msg.arg1 != requestId) {
                return;
            }
            loading = false;
            switch (msg.what) {
                case 0:
                    // The first page after a reset replaces the old results; later pages append.
                    if (resetOnLoad) {
                        items.clear();
                        resetOnLoad = false;
                    }

                    items.addAll((List<? extends Friend>) msg.obj);

                    adapter.notifyDataSetChanged();

                    // The no-author layout depends on the combined list, so it shows only when the
                    // search has no hits at all.
                    if (items.size() == 0) {
                        noAuthorLayout.setVisibility(View.VISIBLE);
                    } else {
                        noAuthorLayout.setVisibility(View.GONE);
                    }

                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                        //列表置顶
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }

                    // The first page ends the initial load, so later loads run onLoadStart.
                    if (initialLoad) {
                        initialLoad = false;
                        processLayout.setVisibility(View.GONE);
                    }

                    break;

                case 1:
                    // Errors end the refresh spinner and toast the text only while the fragment is
                    // attached to an activity.
                    listView.onRefreshComplete();
                    if (AuthorSearchResultFragment.this.getActivity() != null) {
                        Toast.makeText(AuthorSearchResultFragment.this.getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    class SearchAuthorCallback extends RequestCallBack<String> {
        /**
         * Captures requestId as it stood when loadData built this callback.
         */
        private final int id = requestId;
        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info", responseInfo.result);
            // The reply is parsed only while noNetLayout exists.
            if (noNetLayout != null) {
                noNetLayout.setVisibility(View.GONE);

                // Parsing runs off the handler thread; results return only through handler
                // messages.
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            //出错信息
                            String errMsg = EntityJsonParser.getErrorMessage(jsonObject);
                            // EntityJsonParser signals success with an empty error message. Any other
                            // text is shown as a toast.
                            if ("".equals(errMsg)) {
                                List<Friend> values = EntityJsonParser.parseFriends(jsonObject);

                                handler.obtainMessage(0, id, 0, values).sendToTarget();
                                // Only the current request may mark the end. Example: a reply with
                                // 7 friends sets lastPageReached, and the next load-more just
                                // toasts.
                                if (values.size() < 15 && id == requestId) {
                                    lastPageReached = true;
                                }
                            } else {
                                handler.obtainMessage(1, id, 0, errMsg).sendToTarget();
                            }
                        } catch (JSONException e) {
                            // A JSON parse failure becomes an error message; the text is empty
                            // when the fragment is not added, because getResources needs an
                            // attached fragment.
                            handler.obtainMessage(1, id, 0, isAdded() ? getResources().getString(R.string.parse_json_error) : "")
                                    .sendToTarget();
                        }
                    }
                });
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // Shows the retry layout. Only the current request releases loading, so a cancelled
            // older request cannot unlock a newer one.
            noNetLayout.setVisibility(View.VISIBLE);
            if (id == requestId) {
                loading = false;
            }
            listView.onRefreshComplete();
        }
    }
}
