/*
 * Shows a paged, pull-to-refresh list of cases fetched over HTTP. The list can be filtered by a
 * typed keyword, and by an industry or topic picked from a right-side drawer menu. Search, filter
 * and clear actions all reload through refreshLayout.autoRefresh: the refresh listener resets
 * pageNo to 1 and calls reloadCases, and load-more raises pageNo before calling it. reloadCases
 * builds its query from the shared fields pageNo, yetaiName/yetaiIndex, topicName and
 * searchKeyword. It then replaces or appends adapter items and stops both indicators. One
 * MenuAdapter serves both drawer menus, which are told apart by the int tag given to setItems.
 */
package app.brand.list;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.ui.adapter.CaseListAdapter;
import app.ui.adapter.MenuAdapter;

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
import com.beldevo.client.network.domain.bean.v2.CaseListBean;
import com.beldevo.client.revision2020.activity.CaseDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class CaseListFragment extends BaseFragment implements CaseListAdapter.OnCaseClickListener, MenuAdapter.OnItemSelectedListener {

    /**
     * INDUSTRY_NAMES and INDUSTRY_IDS are parallel arrays, so both must keep the same length (six
     * each). A drawer position indexes both, so position 2 shows the third name and sends id 3.
     */
    private static final String[] INDUSTRY_NAMES = new String[] {"全部", "购物中心", "超市", "百货", "专业店", "其他"};
    /**
     * A topic position other than 0 is sent as this name in the topic query parameter. Position 0
     * means no topic filter.
     */
    private static final String[] TOPIC_NAMES = new String[] {"全部", "元旦", "春节", "情人节", "三八妇女节", "清明", "五一", "端午", "六一", "七夕", "母亲节", "父亲节", "中秋", "国庆", "光棍", "感恩节", "微营销", "会员", "创意", "年中庆", "周年庆", "年终", "总结"};
    /**
     * Entry 0 is never sent, because choosing position 0 leaves yetaiName empty and reloadCases
     * then skips the yetai parameter.
     */
    private static final int[] INDUSTRY_IDS = new int[] {0, 2, 3, 4, 6, 21};

    @ViewInject(R.id.menu_title)
    private TextView menuTitle;
    @ViewInject(R.id.search_content)
    private EditText searchContent;
    @ViewInject(R.id.search_text)
    private TextView searchText;
    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeywordView;
    @ViewInject(R.id.yt_layout_img)
    private ImageView sortYetaiImage;
    @ViewInject(R.id.topic_layout_img)
    private ImageView sortTopicImage;

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;
    @ViewInject(R.id.start_edit)
    private EditText startEdit;
    @ViewInject(R.id.end_edit)
    private EditText endEdit;
    @ViewInject(R.id.area_edit)
    private LinearLayout areaLayout;

    private MenuAdapter menuAdapter;
    private CaseListAdapter caseAdapter;

    /**
     * 1-based page sent with the next request.
     */
    private int pageNo = 1;
    /**
     * When non-empty, this is sent as the topic parameter and takes precedence over topicName.
     * Null and empty both mean no keyword.
     */
    private String searchKeyword = null;

    /**
     * An empty string means no filter. A non-empty value is set only by onItemSelected, from the
     * drawer menu.
     */
    private String topicName = "";
    private String yetaiName = "";

    /**
     * These positions preselect the drawer row when a menu reopens. yetaiIndex also selects the id
     * in INDUSTRY_IDS.
     */
    private int yetaiIndex = 0;
    private int topicIndex = 0;
    /**
     * Stays true until the first successful response, which replaces the list. Later responses
     * append unless a refresh is running.
     */
    private boolean isFirstPage = true;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ViewUtils.inject fills every @ViewInject field from this root, so it must run before
        // initViews touches those fields.
        final View root = inflater.inflate(R.layout.case_list_layout, null);
        ViewUtils.inject(this, root);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        // The button starts out closing the screen. The TextWatcher below swaps its label and
        // click listener depending on whether the search box is empty.
        searchText.setText("取消");
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(null);
            }
        });
        searchContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press does not search twice.
                // Returning true consumes it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(searchContent);
                    CaseListFragment.this.searchKeyword = searchContent.getEditableText().toString();
                    // An empty keyword starts no reload. The check on refreshLayout.isRefreshing() skips
                    // starting a new refresh while one is already running.
                    if (!TextUtils.isEmpty(searchKeyword) && !refreshLayout.isRefreshing()) {
                        refreshLayout.autoRefresh();
                    }
                    return true;
                }
                return false;
            }
        });
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change installs a fresh click listener. With an empty box the button
                // closes the screen; otherwise it runs the same search as Enter.
                if (s.length() == 0) {
                    clearKeywordView.setVisibility(View.GONE);
                    searchText.setText("取消");
                    searchText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(searchContent);
                            CaseListFragment.this.back(null);
                        }
                    });

                } else {
                    clearKeywordView.setVisibility(View.VISIBLE);
                    searchText.setText("搜索");
                    searchText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(searchContent);
                            CaseListFragment.this.searchKeyword = searchContent.getEditableText().toString();
                            if (!TextUtils.isEmpty(searchKeyword) && !refreshLayout.isRefreshing()) {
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

        // The menu starts empty. onIndustryClick and onThemeClick refill it each time the drawer
        // opens.
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuAdapter = new MenuAdapter(getActivity(), new ArrayList<String>());
        menuAdapter.setOnItemSelectedListener(this);
        menuList.setAdapter(menuAdapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts at page 1. It also re-enables load-more, which a short
                // page may have switched off.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                reloadCases();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is raised before the request and is lowered again if the request
                // fails.
                pageNo++;
                reloadCases();
            }
        });

        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        caseAdapter = new CaseListAdapter(getActivity(), new ArrayList<>());
        caseAdapter.setListener(this);
        contentList.setAdapter(caseAdapter);
        // This first autoRefresh fires the refresh listener, so page 1 loads as soon as the views
        // are ready.
        refreshLayout.autoRefresh();
    }

    private void reloadCases() {
        // Each request gets its own HttpUtils. Cache expiry is set to 0 so a reload does not get a
        // cached response.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", "" + pageNo);
        // The page size of 15 must match the check in onSuccess that disables load-more when a
        // page holds fewer than 15 entries.
        params.addQueryStringParameter("pageSize", "" + 15);
        // yetai is sent only for a chosen industry, as its id rather than its name. For example,
        // position 4 sends 6.
        if (!TextUtils.isEmpty(yetaiName)) {
            params.addQueryStringParameter("yetai", "" + INDUSTRY_IDS[yetaiIndex]);
        }
        // A keyword and a drawer topic are never sent together. When a keyword is present, the
        // topic choice is reset to position 0 and its sort icon returns to normal.
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.addQueryStringParameter("topic", searchKeyword);
            topicName = "";
            topicIndex = 0;
            sortTopicImage.setImageResource(R.drawable.btn_sort_top_normal);
        } else if (!TextUtils.isEmpty(topicName)) {
            params.addQueryStringParameter("topic", topicName);
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retailcases.example/api/cases/S_CaseList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Only result code 0 is parsed into CaseListBean. Any other code just stops
                    // the indicators.
                    int code = EntityJsonParser.getResultCode(object);
                    if (code == 0) {
                        CaseListBean entity = new com.google.gson.Gson().fromJson(responseInfo.result, CaseListBean.class);
                        if (entity != null) {
                            // A short page marks the end of the list. For example, 9 items on page
                            // 3 stop load-more until the next refresh re-enables it.
                            if (entity.getData().size() < 15) {
                                refreshLayout.setEnableLoadMore(false);
                            }
                            if (caseAdapter != null) {
                                // isRefreshing is still true here because finishRefresh runs
                                // afterwards. That makes a refresh replace the items, while a
                                // load-more after the first page appends them.
                                if (!isFirstPage && !refreshLayout.isRefreshing()) {
                                    caseAdapter.updateItems(CaseListAdapter.toItems(entity.getData()), false);
                                } else {
                                    isFirstPage = false;
                                    caseAdapter.updateItems(CaseListAdapter.toItems(entity.getData()), true);
                                }
                            }

                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            // The refresh and load-more indicators are stopped on both branches.
                            // A non-zero result code or a parsing error stops them further below.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed refresh leaves pageNo at 1. A failed load of page 3 returns pageNo to
                // 2, so the next load-more asks for page 3 again.
                if (!refreshLayout.isRefreshing() && pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @OnClick({R.id.scan_iv})
    public void onNoOpClick(View v) {

    }

    @OnClick(R.id.clear_keyword_iv)
    public void onClearClick(View v) {
        // Emptying the box fires onTextChanged with length 0, which restores the closing label and
        // listener on the search button.
        searchContent.setText("");
        v.setVisibility(View.GONE);
        searchContent.setFocusable(true);
        searchContent.setFocusableInTouchMode(true);
        searchContent.requestFocus();
        // If no keyword was applied, the box is just readied for typing. Otherwise the keyword is
        // dropped and the list reloads without it.
        if (TextUtils.isEmpty(searchKeyword)) {
            showKeyboard(searchContent);
        } else {
            hideKeyboard(searchContent);
            this.searchKeyword = null;
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @OnClick(R.id.yetai_layout)
    public void onIndustryClick(View v) {
        menuTitle.setText("业态");
        areaLayout.setVisibility(View.GONE);
        drawerLayout.openDrawer(GravityCompat.END);
        // Tag 0 marks this list as the industry menu; onItemSelected receives it back as name. The
        // current choice is then highlighted.
        menuAdapter.setItems(Arrays.asList(INDUSTRY_NAMES), 0);
        menuAdapter.setSelectedPosition(yetaiIndex);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchContent);
    }

    @OnClick(R.id.topic_layout)
    public void onThemeClick(View v) {
        menuTitle.setText("主题");
        areaLayout.setVisibility(View.GONE);
        drawerLayout.openDrawer(GravityCompat.END);
        // Tag 1 marks the topic menu for onItemSelected.
        menuAdapter.setItems(Arrays.asList(TOPIC_NAMES), 1);
        menuAdapter.setSelectedPosition(topicIndex);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchContent);
    }

    /**
     * Despite the id, this view closes the drawer.
     */
    @OnClick(R.id.drawer_open)
    public void onDrawerOpenClick(View v) {
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does back finish the
     * activity.
     */
    public void handleBackPress() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            back(null);
        }
    }

    @Override
    public void onCaseClicked(CaseListBean.DataBean bean) {
        Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
        // The detail screen receives the case id under the extra key "id".
        intent.putExtra("id", bean.getId());
        startActivity(intent);
    }

    @Override
    public void onItemSelected(int position, int name) {
        // name 0 means the industry menu and 1 means the topic menu; position 0 clears that
        // filter. A reload starts only when the choice changes. Picking the current row again just
        // closes the drawer.
        if(name == 0){
            String yetaiName = "";
            if(position != 0){
                yetaiName = INDUSTRY_NAMES[position];
            }
            if(!this.yetaiName.equals(yetaiName)){
                this.yetaiName = yetaiName;
                // The index is stored together with the name, because reloadCases reads
                // INDUSTRY_IDS by yetaiIndex, not by name.
                yetaiIndex = position;
                refreshLayout.autoRefresh();
                if(TextUtils.isEmpty(this.yetaiName)) {
                    sortYetaiImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    sortYetaiImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }
            drawerLayout.closeDrawer(GravityCompat.END);

        } else if(name == 1){
            String topicName = "";
            if(position != 0){
                topicName = TOPIC_NAMES [position];
            }
            if(!this.topicName.equals(topicName)){
                this.topicName = topicName;
                topicIndex = position;
                refreshLayout.autoRefresh();
                if (TextUtils.isEmpty(this.topicName)) {
                    sortTopicImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    sortTopicImage.setImageResource(R.drawable.btn_sort_top_press);
                }
                // A keyword would override the new topic in reloadCases, so choosing a topic
                // clears both the keyword and the search box.
                searchKeyword = "";
                searchContent.setText("");
            }
            drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Sets the keyword without writing it into the search box. The list reloads only for a
     * non-empty keyword while no refresh is running. An empty text clears the keyword without
     * reloading.
     */
    public void setKeyword(String text) {
        this.searchKeyword = text;
        if(!TextUtils.isEmpty(searchKeyword) && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    @OnClick(R.id.back)
    public void back(View v) {
        // The back button, the empty-box button and handleBackPress all end here, closing the host
        // activity.
        getActivity().finish();
    }

    @Override
    public void showKeyboard(View input) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even though the focus change did not come from a user
        // touch.
        imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void hideKeyboard(View input) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard for whichever window owns this view's token.
        imm.hideSoftInputFromWindow(input.getWindowToken(),0);
    }
}
