/*
 * Lists services from a paged HTTP query that the user can narrow by keyword, industry category
 * and sort order. Every filter change ends in autoRefresh on the refresh layout. Its refresh
 * listener resets to page 1 and calls requestServiceList, and the load-more listener requests the
 * next page the same way. The request reads the shared fields pageNo, keyword, industry and
 * orderBy, and the response handler replaces or extends the adapter's items and finishes both
 * spinners. While the input is empty, the search button acts as a cancel button that closes the
 * activity.
 */
package app.brand.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.ui.adapter.ServiceListAdapter;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ServiceListBean;
import com.beldevo.client.revision2020.activity.ServiceDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceSearchFragment extends BaseFragment implements ServiceListAdapter.ServiceClickListener {
    @ViewInject(R.id.search_content)
    private EditText searchInput;
    @ViewInject(R.id.search_text)
    private TextView searchButton;
    @ViewInject(R.id.clear_keyword_iv)
    private View clearButton;
    @ViewInject(R.id.hard_layout)
    private LinearLayout hardwareLayout;
    @ViewInject(R.id.soft_layout)
    private LinearLayout softwareLayout;
    @ViewInject(R.id.other_layout)
    private LinearLayout otherLayout;
    @ViewInject(R.id.force_layout)
    private LinearLayout forceLayout;
    @ViewInject(R.id.time_layout)
    private LinearLayout timeLayout;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView serviceList;

    /**
     * Created in initViews before the first autoRefresh, with an empty starting list; this
     * fragment receives its click callbacks.
     */
    private ServiceListAdapter adapter;

    /**
     * 1-based page index. It is reset to 1 on refresh, raised on load more and lowered again when
     * a load-more request fails.
     */
    private int pageNo = 1;
    /**
     * Search words. When null or empty, the keywords parameter is left out and the whole list is
     * fetched.
     */
    private String keyword = null;
    /**
     * Industry filter set by the three category clicks. When empty, no Industry parameter is sent.
     */
    private String industry = "";
    /**
     * Sent as orderby: 1 while the force sort is selected (the default), 0 for time.
     */
    private int orderBy = 1;

    /**
     * True until the first successful page, which always replaces the list even if the layout no
     * longer reports that it is refreshing.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.service_list_layout, null);

        ViewUtils.inject(this, contentView);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView){
        // The preselected sort matches the starting orderBy of 1.
        forceLayout.setSelected(true);
        // The button starts as a cancel that closes the activity. onTextChanged turns it into a
        // search button once text is typed.
        searchButton.setText("取消");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(null);
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down half of Enter, so one press runs the search once.
                // Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(searchInput);
                    keyword = searchInput.getEditableText().toString();
                    // An empty keyword is stored but starts no refresh, and a refresh already
                    // running is not restarted.
                    if(!TextUtils.isEmpty(keyword) && !refreshLayout.isRefreshing()) {
                        refreshLayout.autoRefresh();
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sets both the caption and a new click listener. Empty text
                // means cancel, and any text means search with the typed keyword.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                    searchButton.setText("取消");
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            back(null);
                        }
                    });
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setText("搜索");
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(searchInput);
                            keyword = searchInput.getEditableText().toString();
                            if(!TextUtils.isEmpty(keyword) && !refreshLayout.isRefreshing()) {
                                refreshLayout.autoRefresh();
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Pull-to-refresh always starts from page 1 and turns load more back on, in case a
                // short last page turned it off.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                requestServiceList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {//加载更多的监听
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                // Load more advances one page. onFailure undoes this step if the request fails.
                pageNo++;
                requestServiceList();
            }
        });

        serviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ServiceListAdapter(getActivity(), new ArrayList<>());
        adapter.setListener(this);
        serviceList.setAdapter(adapter);
        // Fires the first request as soon as the view is built, with force sort, no keyword and no
        // industry.
        refreshLayout.autoRefresh();
    }

    private void requestServiceList(){
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 means no cached response is reused, so each refresh or page reaches
        // the server.
        http.configCurrentHttpCacheExpiry(0);//缓存时间为0秒
        http.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", "" + pageNo);
        // The page size of 15 is the same number the response handler uses to detect the last
        // page.
        params.addQueryStringParameter("pageSize", "" + 15);
        params.addQueryStringParameter("orderby", "" + orderBy);
        if(!TextUtils.isEmpty(keyword)){
            params.addQueryStringParameter("keywords", keyword);
        }
        if(!TextUtils.isEmpty(industry)){
            params.addQueryStringParameter("Industry", industry);
        }
        http.send(HttpRequest.HttpMethod.GET, "http://newapi.retail-client.example/api/retail/L_ServerList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                            // A body that is not valid JSON throws here and is handled by the
                            // catch below.
                            int result = EntityJsonParser.getResultCode(new JSONObject(responseInfo.result));
                            // Only result code 0 fills the list; for other codes and on failure the
                            // refresh and load-more spinners are just finished.
                            if (result == 0) {//成功返回
                                Gson gson = new Gson();
                                ServiceListBean serviceListBean = gson.fromJson(responseInfo.result, ServiceListBean.class);
                                // If the body parses to nothing, the spinners stop and the list is
                                // left unchanged.
                                if(serviceListBean == null){
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    return;
                                }
                                // A page shorter than 15 items is treated as the last one. For
                                // example, 8 items turns load more off until the next refresh, but
                                // exactly 15 leaves it on.
                                if (serviceListBean.getData().size() < 15) {
                                    refreshLayout.setEnableLoadMore( false);
                                }
                                if (adapter != null) {
                                    // The flag passed to the adapter is true for the first
                                    // response and for pull-to-refresh results, and false for
                                    // load-more pages.
                                    if(firstLoad || refreshLayout.isRefreshing()) {
                                        firstLoad = false;
                                        adapter.refreshItems(ServiceListAdapter.buildItems(serviceListBean.getData()), true);
                                    } else {
                                        adapter.refreshItems(ServiceListAdapter.buildItems(serviceListBean.getData()), false);
                                    }
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Undoes the increment from load more. If page 3 fails, pageNo returns to
                        // 2, so the next load more asks for page 3 again. Page 1 is never lowered.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    public void onServiceClick(ServiceListBean.DataBean dataBean) {
        Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
        // The detail screen gets only the service id as its "id" extra.
        intent.putExtra("id", dataBean.getId());
        startActivity(intent);
    }

    @OnClick(R.id.clear_keyword_iv)
    public void onClearClick(View view){
        // Clearing the text also fires onTextChanged, which switches the button back to cancel.
        searchInput.setText("");
        view.setVisibility(View.GONE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        // If no search was active, only the keyboard is shown. Otherwise the keyword is dropped
        // and the unfiltered list is reloaded.
        if(TextUtils.isEmpty(keyword)) {
            showKeyboard(searchInput);
        } else {
            hideKeyboard(searchInput);
            keyword = null;
            if(!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @OnClick(R.id.time_layout)
    public void onTimeSortClick(View view){
        // Ignored when time sort is already selected or a refresh is running. Unlike the category
        // clicks, a running load more does not block it.
        if(!view.isSelected() && !refreshLayout.isRefreshing()){
            view.setSelected(!view.isSelected());
            forceLayout.setSelected(false);
            orderBy = 0;
            refreshLayout.autoRefresh();
        }
    }

    @OnClick(R.id.hard_layout)
    public void onHardwareClick(View view){
        // Ignored when this category is already selected or a refresh or load more is running.
        // Afterwards exactly one of the three categories is selected. No method here sets industry
        // back to empty.
        if(view.isSelected() || refreshLayout.isRefreshing() || refreshLayout.isLoading()){
            return;
        }
        hardwareLayout.setSelected(true);
        softwareLayout.setSelected(false);
        otherLayout.setSelected(false);
        industry = "硬件";
        refreshLayout.autoRefresh();
        hideKeyboard(searchInput);
    }

    @OnClick(R.id.other_layout)
    public void onOtherClick(View view){
        // Same guard and single-selection rule as the hardware click, applied to the other
        // category.
        if(view.isSelected() || refreshLayout.isRefreshing() || refreshLayout.isLoading()){
            return;
        }
        otherLayout.setSelected(true);
        hardwareLayout.setSelected(false);
        softwareLayout.setSelected(false);
        industry = "其他";
        refreshLayout.autoRefresh();
        hideKeyboard(searchInput);
    }

    @OnClick(R.id.soft_layout)
    public void onSoftwareClick(View view){
        // Same guard and single-selection rule as the hardware click, applied to the software
        // category.
        if(view.isSelected() || refreshLayout.isRefreshing() || refreshLayout.isLoading()){
            return;
        }
        softwareLayout.setSelected(true);
        hardwareLayout.setSelected(false);
        otherLayout.setSelected(false);
        industry = "软件";
        refreshLayout.autoRefresh();
        hideKeyboard(searchInput);
    }

    @OnClick(R.id.force_layout)
    public void onForceSortClick(View view){
        // Ignored when force sort is already selected or a refresh is running. It restores orderBy
        // 1, the starting sort.
        if(!view.isSelected() && !refreshLayout.isRefreshing()){
            view.setSelected(!view.isSelected());
            timeLayout.setSelected(false);
            orderBy = 1;
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Lets the host pass in a keyword. An empty one is stored but starts no refresh, and a running
     * refresh is not restarted.
     */
    public void search(String newKeyword) {
        keyword = newKeyword;
        if(!TextUtils.isEmpty(keyword) && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    public void finishPage() {
        back(null);
    }

    @OnClick(R.id.au_back)
    public void back(View view) {
        // Closes the whole host activity. The cancel button, finishPage and the back view all end
        // here.
        getActivity().finish();
    }

    /**
     * 显示键盘
     *
     */
    @Override
    public void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show the keyboard even without a direct user
        // request.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     *
     */
    @Override
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the window token of the given view, with no extra flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
