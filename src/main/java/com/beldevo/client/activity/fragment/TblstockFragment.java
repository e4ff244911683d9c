/*
 * Shows one paged list of Tblstock rows for a category, loaded from an HTTP GET endpoint 15 rows
 * at a time and extended as the user scrolls. loadPage builds the query from pageNo, category and
 * keyword, then sends it. ResultCallback parses the JSON off the main thread and posts the result
 * to handler. handler appends the rows to the shared items list that StockAdapter draws. The flags
 * firstLoad, lastPageReached, showProgress and reloadPending are shared by the list listeners, the
 * callback and handler. Every restart from page one resets pageNo, firstLoad and lastPageReached
 * together.
 */
package com.beldevo.client.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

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
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import app.adapter.StockAdapter;
import app.json.EntityJsonParser;
import com.beldevo.client.entity.Tblstock;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TblstockFragment extends BaseFragment {
    private View rootView;
    private StockAdapter adapter;
    /**
     * Backing list handed to StockAdapter by reference; handler changes it in place and then
     * notifies the adapter, so it must not be swapped for a new list.
     */
    private List<Tblstock> items = new ArrayList<Tblstock>();
    @ViewInject(R.id.index_list)
    private PullToRefreshListView listView;
    @ViewInject(R.id.process_layout)
    private View processLayout;
    private HttpHandler<?> httpHandler;
    /**
     * Set by the callback when a page comes back with fewer than 15 rows; while it is true,
     * loadPage only shows a toast instead of sending a request.
     */
    private boolean lastPageReached = false;
    /**
     * When true, the next parsed page replaces items instead of being appended; handler clears it
     * once that page arrives.
     */
    private boolean firstLoad = true;
    /**
     * True while the full-screen processLayout is showing; handler hides the view and clears this
     * flag on the first success or error.
     */
    private boolean showProgress = true;

    private int pageNo = 1;
    /**
     * Cleared at the start of each loadPage and by switchCategory; the scroll listener reads it to
     * decide whether to start over from page one.
     */
    private boolean reloadPending = false;
    private int category;
    private String keyword;

    /**
     * Sets category and keyword directly on the new instance; they are not put into the arguments
     * Bundle.
     */
    public static TblstockFragment newInstance(int category, String keyword) {
        TblstockFragment fragment = new TblstockFragment();
        fragment.category = category;
        fragment.keyword = keyword;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_searchppage_frag, null);
        ViewUtils.inject(this, rootView);
        // The first page loads only when the activity's netState is not -1; otherwise the list
        // stays empty until a pull-to-refresh or a category switch.
        if (((MainActivity) getActivity()).application.netState != -1) {
            loadPage();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    private void initList() {
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footview, null);
        listView.getRefreshableView().addFooterView(footView, null, true);
        adapter = new StockAdapter(getActivity(), items, R.layout.link_toplisted_item,0, handler);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh starts again from page one. firstLoad makes the next result
                // replace the list, and clearing lastPageReached lets loadPage send a request
                // again.
                pageNo = 1;
                firstLoad = true;
                lastPageReached = false;
                if (((MainActivity) getActivity()).application.netState != -1) {
                    loadPage();
                } else {
                    // With no network nothing is requested, so the indicator is stopped from a
                    // posted runnable, after the current onRefresh call has returned.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // pageNo is advanced before the network check. Example: after page 2 has loaded
                // online, reaching the end sets pageNo to 3 and requests it; if the last page was
                // already reached, loadPage only shows a toast, but pageNo has still grown.
                pageNo++;
                if (((MainActivity) getActivity()).application.netState != -1) {
                    // When reloadPending is set, scrolling to the end starts over from page one
                    // instead of asking for the next page.
                    if (reloadPending) {
                        pageNo = 1;
                        firstLoad = true;
                        lastPageReached = false;
                    }
                    loadPage();
                } else {
                    // Offline, the paging state goes back to page one, so the next successful load
                    // rebuilds the list from the top.
                    if (!reloadPending) {
                        pageNo = 1;
                        firstLoad = true;
                        lastPageReached = false;
                    }
                }
            }
        });
        //修改滑动到头部的阴影效果。
        listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    /**
     * Restarts this list for a new category and keyword: it shows the full-screen progress view,
     * resets all paging flags and loads page one. Top100ListedFragment calls it with 5 to search
     * by name and with 0 to leave a search.
     */
    public void switchCategory(int cat, String kw) {
        if (!(cat >= 0 || cat <= 5)) {
            return;
        }
        processLayout.setVisibility(View.VISIBLE);
        showProgress = true;
        pageNo = 1;
        firstLoad = true;
        lastPageReached = false;
        reloadPending = false;
        category = cat;
        keyword = kw;
        loadPage();
    }

    public void refresh() {
        // The watchlist category depends on AppConfig.watchlistCodes, so it is reloaded from page
        // one with the current codes; other categories only redraw the rows they already hold.
        if (category == 4) {
            String code = StringUtils.join(AppConfig.watchlistCodes);
            switchCategory(4, code);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadPage() {
        // onLoadStart runs only while the full-screen progress view is hidden, so only for loads
        // after the first result has arrived.
        if (!showProgress) {
            onLoadStart();
        }
        if (!(category >= 0 || category <= 5)) {
            return;
        }
        reloadPending = false;

        // Checked before the request is built, so after a short page no more pages are fetched
        // until a refresh or a category switch clears the flag.
        if (lastPageReached) {
            showToast(R.string.last_page);
            return;
        }

        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        // pageNo counts from 1; the page size of 15 must match the threshold of 15 that
        // ResultCallback uses to detect the last page.
        params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        params.addQueryStringParameter("pageSize", "15");

        // Categories 0 to 3 filter by type with a fixed value, 4 sends the joined
        // AppConfig.watchlistCodes by code, and 5 sends keyword by name; any other value sends no
        // by or param pair.
        switch (category) {
            case 0:
                params.addQueryStringParameter("by", "type");
                params.addQueryStringParameter("param", "all");
                break;
            case 1:
                params.addQueryStringParameter("by", "type");
                params.addQueryStringParameter("param", "shsz");
                break;
            case 2:
                params.addQueryStringParameter("by", "type");
                params.addQueryStringParameter("param", "hk");
                break;
            case 3:
                params.addQueryStringParameter("by", "type");
                params.addQueryStringParameter("param", "usa");
                break;
            case 4:
                params.addQueryStringParameter("by", "code");
                params.addQueryStringParameter("param", StringUtils.join(AppConfig.watchlistCodes));
                break;
            case 5:
                params.addQueryStringParameter("by", "name");
                params.addQueryStringParameter("param", keyword);
                break;
            default:
                break;
        }

        // The handle is stored so the request can be cancelled when the view is destroyed.
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.shopnews.example/api/ShopNews/TblstockList", params, new ResultCallback());
    }

    @Override
    public void onDestroyView() {
        // httpHandler keeps only the latest request, because each loadPage overwrites it.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Message codes are 0 for a parsed page, 1 for an error text, 5 for a removed code and 6 for a
     * watchlist change. Codes 5 and 6 come from StockAdapter, which is given this handler.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Clearing is put off until new rows arrive, so a refresh keeps showing the
                    // old list until it is replaced.
                    if (firstLoad) {
                        items.clear();
                        firstLoad = false;
                    }
                    // For message 0, msg.obj is the List<Tblstock> posted by ResultCallback, hence
                    // the unchecked cast.
                    items.addAll((List<Tblstock>) msg.obj);
                    adapter.notifyDataSetChanged();
                    // Only page one ends the pull-to-refresh indicator and scrolls back to the
                    // top; later pages are appended in place.
                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                        listView.getRefreshableView().smoothScrollToPosition(0);
                    }
                    if (showProgress) {
                        showProgress = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // An error always stops the refresh indicator and hides the progress view,
                    // whichever page was requested.
                    listView.onRefreshComplete();
                    if (showProgress) {
                        showProgress = false;
                        processLayout.setVisibility(View.GONE);
                    }
                    // The toast is skipped once the fragment is detached, because getActivity()
                    // then returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),
                                msg.obj.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 5://delete
                    // In the watchlist category, the row whose getCode() first matches the posted
                    // code is found by a linear search and removed. Other categories keep the row
                    // and just redraw.
                    if (category == 4) {
                        String code = msg.obj.toString();
                        int index = -1;
                        for (int i = 0; i < items.size(); i++) {
                            if (code.equals(((Tblstock) items.get(i)).getCode())) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            items.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    // A watchlist change reloads category 4 from page one with the current codes;
                    // other categories just redraw.
                    if (category == 4) {
                        String code = StringUtils.join(AppConfig.watchlistCodes);
                        switchCategory(4, code);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    class ResultCallback extends RequestCallBack<String> {
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            Log.i("info", info.result);
            // Parsing runs through runInBackground, off the main thread. Results reach the views
            // only through handler messages, which run on the looper of the thread that built the
            // fragment.
            runInBackground(new Runnable() {
                public void run() {
                    try {
                        JSONObject object = new JSONObject(info.result);

                        String errorMsg = EntityJsonParser.getErrorMessage(object);
                        // An empty error message from EntityJsonParser means the response
                        // succeeded.
                        if ("".equals(errorMsg)) {
                            List<Tblstock> items = EntityJsonParser.parseTblstockList(object);
                            handler.obtainMessage(0, items).sendToTarget();
                            // A page shorter than 15 rows marks the end. For example, 15 rows lets
                            // paging go on, while 7 rows sets lastPageReached, so the next scroll
                            // only shows the last-page toast. The flag is set from the background
                            // thread after the message is posted.
                            if (items.size() < 15) {
                                lastPageReached = true;
                            }
                        } else {
                            handler.obtainMessage(1,
                                    errorMsg).sendToTarget();
                        }

                    } catch (JSONException e) {
                        // When the fragment is no longer added, getResources() would throw, so an
                        // empty text is posted instead.
                        handler.obtainMessage(1,
                                TblstockFragment.this.isAdded() ? TblstockFragment.this.getResources().getString(R.string.parse_json_error) : "").sendToTarget();
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Network failures reuse message 1, so the library's message text is shown as a long
            // toast.
            handler.obtainMessage(1, msg).sendToTarget();
        }
    }

}
