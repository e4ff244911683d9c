/*
 * Fetches project rows from L_PROJECT_LIST with GET, in pages of 15 and filtered by the current
 * keyword, and shows them in a MarketAdapter list. Pull-to-refresh and load-more both go through
 * requestList, and they share pageNumber and keyword. The response callback ends either gesture,
 * then hands the parsed rows to the adapter with a flag saying whether they belong to page 1. A
 * tap on a row opens MarketDetailActivity.
 */
package app.brand.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.ui.adapter.MarketAdapter;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MarketListBean;
import com.beldevo.client.revision2020.activity.MarketDetailActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The projects tab of SearchFragment: L_ProjectList by keyword, 15 a page, in MarketAdapter rows
 * that open MarketDetailActivity.
 */
public class ProjectListFragment extends BaseFragment implements MarketAdapter.OnMarketClickListener {
    /**
     * ViewUtils.inject in onCreateView sets both views, so they are null until then.
     */
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    private MarketAdapter contentAdapter;
    /**
     * When keyword is null or empty, requestList sends no keywords parameter.
     */
    private String keyword = null;
    /**
     * Page numbers start at 1. onRefresh resets it, onLoadMore raises it before the request, and
     * onFailure lowers it again.
     */
    private int pageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_list_fragment, container, false);
        // Injection has to come first, because every later line uses the injected views.
        ViewUtils.inject(this, view);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty; requestList fills it.
        contentAdapter = new MarketAdapter(getActivity(), new ArrayList());
        contentAdapter.setListener(this);
        contentList.setAdapter(contentAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                pageNumber = 1;
                // A short page switches load-more off, so each refresh switches it back on.
                refreshLayout.setEnableLoadMore(true);
                requestList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // If this request fails, onFailure takes the page back. For example, page 3 fails,
                // the number returns to 2, and the next load-more asks for 3 again.
                pageNumber++;
                requestList();
            }
        });
        // autoRefresh fires the onRefresh listener above, so page 1 loads as soon as the view is
        // created.
        refreshLayout.autoRefresh();
        return view;
    }

    /**
     * An empty keyword is stored but starts no reload. While a refresh is running, none is
     * started; requestList reads keyword only when it builds the next request.
     */
    public void searchKeyword(String keyword) {
        this.keyword = keyword;
        if (!TextUtils.isEmpty(keyword) && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    private void requestList() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", pageNumber + "");
        params.addQueryStringParameter("pageSize", "15");
        if (!TextUtils.isEmpty(keyword)) {
            params.addQueryStringParameter("keywords", keyword);
        }
        // The page is captured when the request is sent, because pageNumber can change before the
        // callback runs.
        final boolean firstPage = pageNumber == 1;
        new HttpUtils().send(HttpRequest.HttpMethod.GET, AppGlobals.ApiUrls.L_PROJECT_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Page 1 is never lowered, so the number cannot fall below 1.
                if (!firstPage) {
                    pageNumber--;
                }
                // The same callback serves both refresh and load-more, so both indicators are
                // finished.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                try {
                    // Only result code 0 is parsed; any other code leaves the list as it was. A
                    // parse error is caught and logged.
                    if (EntityJsonParser.getResultCode(new JSONObject(responseInfo.result)) == 0) {
                        MarketListBean bean = new Gson().fromJson(responseInfo.result, MarketListBean.class);
                        // Fewer than 15 rows marks the last page. For example, 12 rows turn
                        // load-more off until the next refresh. Exactly 15 rows keep it on, and an
                        // empty next page then turns it off.
                        if (bean.getData().size() < 15) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        contentAdapter.updateItems(MarketAdapter.buildMarketItems(bean.getData()), firstPage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMarketClick(MarketListBean.DataBean marketBean) {
        Intent intent = new Intent(getActivity(), MarketDetailActivity.class);
        // The detail screen gets the market's id under the extra "id".
        intent.putExtra("id", marketBean.getId());
        startActivity(intent);
    }
}
