/*
 * Shows a paged, searchable list of services fetched over HTTP, with three mutually exclusive
 * industry filters and two mutually exclusive sort orders. Search, clear, filter and sort changes
 * all go through refreshLayout.autoRefresh. Its refresh listener resets pageNo to 1 and calls
 * requestServiceList, and load-more increments pageNo and calls the same method. The shared fields
 * pageNo, keyword, industry and orderType become the request's query parameters. Each response
 * either replaces or is appended to the adapter contents, depending on whether it answers a
 * refresh or a load-more. Tapping a row opens ServiceDetailActivity with the item's id.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import app.base.BaseFragment;
import com.beldevo.client.R;
import app.json.EntityJsonParser;
import com.beldevo.client.network.domain.bean.ServiceListBean;
import com.beldevo.client.revision2020.activity.ServiceDetailActivity;
import com.beldevo.client.revision2020.adapter.ServiceListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceListFragment extends BaseFragment implements ServiceListAdapter.ServiceItemListener {
    @ViewInject(R.id.search_content)
    private EditText searchEditText;
    @ViewInject(R.id.search_text)
    private TextView searchButton;
    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeywordView;

    @ViewInject(R.id.hard_layout)
    private LinearLayout hardLayout;
    @ViewInject(R.id.soft_layout)
    private LinearLayout softLayout;
    @ViewInject(R.id.other_layout)
    private LinearLayout otherLayout;
    @ViewInject(R.id.force_layout)
    private LinearLayout forceLayout;
    @ViewInject(R.id.time_layout)
    private LinearLayout timeLayout;

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    private ServiceListAdapter adapter;

    /**
     * This is a 1-based page index. A refresh resets it to 1, load-more raises it, and a failed
     * load-more rolls it back.
     */
    private int pageNo = 1;
    /**
     * A null or empty value means no "keywords" parameter is sent.
     */
    private String keyword = null;
    /**
     * An empty value means no "Industry" parameter is sent. The three filter buttons set it to
     * their own label.
     */
    private String industry = "";
    /**
     * Sent as "orderbytype". It is 0 for the time button, which starts selected, and 1 for the
     * force button.
     */
    private int orderType = 0;

    /**
     * Ensures the first successful response replaces the adapter contents, even if the refresh
     * state has already ended.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_list_layout, null);
        ViewUtils.inject(this, view);

        initViews(view);

        return view;
    }

    /**
     * Delegates to back, which finishes the hosting activity rather than popping a fragment.
     */
    public void closeFragment() {
        back(null);
    }

    private void initViews(View view) {
        timeLayout.setSelected(true);

        // While the field is empty the button reads as a cancel action and finishes the activity.
        // The text watcher below swaps its label and listener as the text changes.
        searchButton.setText("取消");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(null);
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果是回车事件
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(searchEditText);
                    keyword = searchEditText.getEditableText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        if (!refreshLayout.isRefreshing()) {
                            refreshLayout.autoRefresh();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Installs a new click listener on every text change, so the button's action
                // always matches whether the field currently holds text.
                if (s.length() == 0) {
                    clearKeywordView.setVisibility(View.GONE);
                    searchButton.setText("取消");
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            back(null);
                        }
                    });
                } else {
                    clearKeywordView.setVisibility(View.VISIBLE);
                    searchButton.setText("搜索");
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(searchEditText);
                            keyword = searchEditText.getEditableText().toString();
                            if (!TextUtils.isEmpty(keyword)) {
                                if (!refreshLayout.isRefreshing()) {
                                    refreshLayout.autoRefresh();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);// 启动上拉加载功能
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                //当调用下拉刷新的时候，需要把开启上拉加载的功能打开，否则在关闭了上拉加载时，将不能触发上拉加载时间
                ServiceListFragment.this.refreshLayout.setEnableLoadMore(true);
                requestServiceList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request. onFailure lowers it again, so a retried load-more
                // asks for the same page.
                pageNo++;
                requestServiceList();
            }
        });

        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ServiceListAdapter(getContext(), new ArrayList<>());
        adapter.setServiceItemListener(this);
        contentList.setAdapter(adapter);

        // Starts the first load as soon as the views are set up, using time order with no keyword
        // or industry.
        refreshLayout.autoRefresh();
    }

    @OnClick(R.id.back_layout)
    public void back(View v) {
        getActivity().finish();
    }

    @OnClick(R.id.clear_keyword_iv)
    public void onClearClick(View v) {
        searchEditText.setText("");
        v.setVisibility(View.GONE);

        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();

        // With no keyword in effect, clearing only reopens the keyboard. Otherwise the keyword is
        // dropped and the list is refreshed without it.
        if(TextUtils.isEmpty(keyword)) {
            showKeyboard(searchEditText);
        }else{
            hideKeyboard(searchEditText);

            keyword = null;
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    //弹出虚拟键盘
    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    //隐藏虚拟键盘
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @OnClick(R.id.hard_layout)
    public void onHardwareFilterClick(View v) {
        // Clicking the already-selected filter does nothing. Selecting one deselects the other two
        // and refreshes, even if a refresh is already running.
        if (!v.isSelected()) {
            hardLayout.setSelected(true);
            softLayout.setSelected(false);
            otherLayout.setSelected(false);
            industry = "硬件";
            refreshLayout.autoRefresh();
            hideKeyboard(searchEditText);
        }
    }

    @OnClick(R.id.soft_layout)
    public void onSoftwareFilterClick(View v) {
        if (!v.isSelected()) {
            softLayout.setSelected(true);
            hardLayout.setSelected(false);
            otherLayout.setSelected(false);
            industry = "软件";
            refreshLayout.autoRefresh();
            hideKeyboard(searchEditText);
        }
    }

    @OnClick(R.id.other_layout)
    public void onOtherFilterClick(View v) {
        if (!v.isSelected()) {
            otherLayout.setSelected(true);
            hardLayout.setSelected(false);
            softLayout.setSelected(false);
            industry = "其他";
            refreshLayout.autoRefresh();
            hideKeyboard(searchEditText);
        }
    }

    @OnClick(R.id.force_layout)
    public void onForceFilterClick(View v) {
        // Sort buttons only switch while no refresh is running. The selected one cannot be toggled
        // off, only replaced by the other.
        if (!v.isSelected() && !refreshLayout.isRefreshing()) {
            v.setSelected(!v.isSelected());
            timeLayout.setSelected(false);
            orderType = 1;
            refreshLayout.autoRefresh();
        }
    }

    @OnClick(R.id.time_layout)
    public void onTimeFilterClick(View v) {
        if (!v.isSelected() && !refreshLayout.isRefreshing()) {
            v.setSelected(!v.isSelected());
            forceLayout.setSelected(false);
            orderType = 0;
            refreshLayout.autoRefresh();
        }
    }

    private void requestServiceList() {
        final String url = "http://newapi.retail.example/api/retail/L_ServerList";

        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 and no cookie store make each page request go to the server fresh.
        http.configCurrentHttpCacheExpiry(0);
        http.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", pageNo + "");
        // The page size of 15 matches the short-page check in onSuccess.
        params.addQueryStringParameter("pageSize", 15 + "");
        params.addQueryStringParameter("orderbytype", "" + orderType);
        if (!TextUtils.isEmpty(keyword)) {
            params.addQueryStringParameter("keywords", keyword);
        }
        if (!TextUtils.isEmpty(industry)) {
            params.addQueryStringParameter("Industry", industry);
        }

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                    // Only a response whose code is 0 is parsed into the list. Every other path,
                    // including exceptions from parsing, just stops the refresh and load-more
                    // indicators.
                    int code = EntityJsonParser.getCode(new JSONObject(responseInfo.result));
                    if (code == 0) {
                        //同步数据
                        ServiceListBean serviceListBean = new Gson().fromJson(responseInfo.result, ServiceListBean.class);
                        if (serviceListBean == null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            //数据加载完毕，不显示加载更多
                            if (serviceListBean.getData().size() < 15)
                                refreshLayout.setEnableLoadMore(false);

                            if (adapter != null) {
                                // The second argument is true for the first load or a pull-down
                                // refresh and false for a load-more page.
                                if (firstLoad || refreshLayout.isRefreshing()) {
                                    //刷新
                                    firstLoad = false;
                                    adapter.setData(ServiceListAdapter.convertData(serviceListBean.getData()), true);
                                } else {
                                    adapter.setData(ServiceListAdapter.convertData(serviceListBean.getData()), false);
                                }
                            }
                            //请求结束了，刷新之后，可以继续刷新
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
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
            public void onFailure(HttpException e, String s) {
                // Only a failed load-more (not refreshing, page above 1) steps the page back. For
                // example, if page 3 fails, pageNo returns to 2, so the next pull-up asks for 3
                // again.
                if (!refreshLayout.isRefreshing() && pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onItemClick(ServiceListBean.DataBean bean) {
        Intent intent = new Intent(getContext(), ServiceDetailActivity.class);
        // The detail screen receives the tapped item's id under the extra "id".
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }
}
