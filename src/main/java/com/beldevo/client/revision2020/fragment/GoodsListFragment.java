/*
 * Shows a searchable two-column grid of goods, loaded page by page over HTTP, with a side drawer
 * for choosing a food or non-food category filter. Every reload goes through the refresh layout.
 * Searching, clearing the keyword, and choosing or resetting a category all call autoRefresh,
 * whose listener resets pageNo to 1 and calls loadGoods. Scrolling to the end raises pageNo and
 * calls loadGoods for the next page. loadGoods builds its query from the shared fields keyword,
 * parentId and pageNo. loadCategories runs once at startup and fills the name and id lists that
 * the drawer menu and onMenuSelect index by position.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.beldevo.client.network.domain.bean.GoodsListBean;
import com.beldevo.client.revision2020.activity.GoodsDetailActivity;
import com.beldevo.client.revision2020.adapter.GoodsAdapter;
import com.beldevo.client.revision2020.adapter.MenuAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to both adapters: a goods click opens the detail screen, and a menu selection changes
 * the category filter.
 */
public class GoodsListFragment extends BaseFragment implements GoodsAdapter.OnGoodsClickListener, MenuAdapter.FilterSelectListener {
    @ViewInject(R.id.search_content)
    private EditText searchInput;

    @ViewInject(R.id.search_text)
    private TextView searchButton;

    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeywordButton;

    @ViewInject(R.id.foods_layout_img)
    private ImageView foodsSortImage;

    @ViewInject(R.id.not_foods_layout_img)
    private ImageView nonFoodsSortImage;

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;

    private GoodsAdapter goodsAdapter;
    private MenuAdapter menuAdapter;

    @ViewInject(R.id.menu_title)
    private TextView menuTitle;

    /**
     * 1-based page index sent as pageNo; every refresh resets it to 1 and each load-more raises it
     * by one.
     */
    private int pageNo = 1;
    /**
     * Search text sent as keywords; null or empty means no keyword filter. It is only updated when
     * a search is submitted, so typing alone never changes the query.
     */
    private String keyword = null;
    /**
     * Category id sent as ParentID; 0 means no category filter, and the parameter is then left
     * out.
     */
    private int parentId = 0;

    // 食品为 100 + 菜单位置, 非食品为 200 + 菜单位置, -1 为未选择
    private int sortPosition = -1;

    private boolean firstLoad = true;  // 是否为下拉刷新第一次加载

    /**
     * Filled in parallel by loadCategories: foodNames.get(i) labels the category whose id is
     * foodIds.get(i), so the two lists must keep the same length and order.
     */
    private List<String> foodNames = new ArrayList<>();
    private List<Integer> foodIds = new ArrayList<>();

    /**
     * Same parallel layout as the food lists, but for the non-food group.
     */
    private List<String> nonFoodNames = new ArrayList<>();
    private List<Integer> nonFoodIds = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goods_list_layout, null);
        // Injection must run before initViews, because every @ViewInject field stays null until
        // then.
        ViewUtils.inject(this, view);

        initViews(view);

        return view;
    }

    /**
     * Finishes the host activity only when drawerLayout.g(Gravity.END) returns false; otherwise it
     * calls f on the drawer instead.
     */
    public void handleBackPress() {
        if (drawerLayout.g(Gravity.END)) {
            drawerLayout.f(Gravity.END);
        } else {
            back(null);
        }
    }

    private void initViews(View v) {
        // The button starts as a cancel button that finishes the activity. The text watcher below
        // switches it between cancel and search as the box empties or fills.
        this.searchButton.setText("取消");

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(null);
            }
        });

        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN event of Enter submits, so one key press runs one search
                // rather than two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 回车暗下触发
                    hideKeyboard(searchInput);

                    keyword = searchInput.getEditableText().toString();

                    // Empty input is ignored, and a refresh that is already running is not
                    // restarted. The refresh listener then resets pageNo and calls loadGoods with
                    // the new keyword.
                    if (!TextUtils.isEmpty(keyword) && !refreshLayout.isRefreshing()) {
                        refreshLayout.autoRefresh();
                    }

                    return true;
                }
                return false;
            }
        });

        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change installs a fresh click listener, so the button's action always
                // matches whether the box is currently empty.
                if (s.length() == 0) {
                    clearKeywordButton.setVisibility(View.GONE);

                    searchButton.setText("取消");
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            back(null);
                        }
                    });
                } else {
                    clearKeywordButton.setVisibility(View.VISIBLE);

                    searchButton.setText("搜索");
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(searchInput);
                            // Same rule as the Enter key: the keyword is read from the box only at
                            // this point.
                            keyword = searchInput.getEditableText().toString();
                            if (!TextUtils.isEmpty(keyword) && !refreshLayout.isRefreshing()) {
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

        // The drawer menu starts empty. selectFoods and selectNonFoods load one of the category
        // name lists into it when the drawer is opened.
        this.menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuAdapter = new MenuAdapter(getContext(), new ArrayList<>());
        menuAdapter.setFilterSelectListener(this);
        this.menuList.setAdapter(menuAdapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this.getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this.getContext()));

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1 and turns load-more back on, because
                // loadGoods switches it off once a short page shows the list is exhausted.
                pageNo = 1;
                GoodsListFragment.this.refreshLayout.setEnableLoadMore(true);
                loadGoods();
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // pageNo is raised before the request is sent; onFailure lowers it again so that a
                // retried load-more asks for the same page.
                pageNo++;
                loadGoods();
            }
        });

        this.contentList.setLayoutManager(new GridLayoutManager(this.getContext(), 2));

        goodsAdapter = new GoodsAdapter(getContext(), new ArrayList<>());
        goodsAdapter.setOnGoodsClickListener(this);

        this.contentList.setAdapter(goodsAdapter);

        // Starts the first page load through the refresh listener. Until loadCategories succeeds,
        // the category drawers do not open.
        refreshLayout.autoRefresh();

        loadCategories();
    }

    @OnClick(R.id.back)
    public void back(View v) {
        getActivity().finish();
    }

    @OnClick(R.id.close_menu)
    public void closeDrawer(View v) {
        drawerLayout.f(Gravity.END);
    }

    @OnClick(R.id.menu_layout)
    public void consumeClick(View v) {

    }

    @OnClick(R.id.clear_keyword_iv)
    public void clearKeyword(View v) {
        searchInput.setText("");
        v.setVisibility(View.GONE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        // An empty keyword means no search is active, so clearing only refocuses the box and shows
        // the keyboard. Otherwise the search is dropped and the unfiltered list is reloaded.
        if (TextUtils.isEmpty(keyword)) {
            showKeyboard(searchInput);
        } else {
            hideKeyboard(searchInput);
            keyword = null;
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    public void showKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    @OnClick(R.id.filter_btn)
    public void resetSort(View v) {
        // Clears only the category filter; the keyword is kept, so the reload still applies any
        // active search.
        parentId = 0;
        sortPosition = -1;

        foodsSortImage.setImageResource(R.drawable.btn_sort_top_normal);
        nonFoodsSortImage.setImageResource(R.drawable.btn_sort_top_normal);

        refreshLayout.autoRefresh();
    }

    @OnClick(R.id.foods_layout)
    public void selectFoods(View v) {
        // Does nothing until loadCategories has filled foodNames, for example if that request
        // failed.
        if (!foodNames.isEmpty()) {

            menuTitle.setText("食品");

            drawerLayout.e(Gravity.END);
            // The value 1 is the filterType that onMenuSelect treats as the food group.
            menuAdapter.setData(foodNames, 1);

            // Decodes sortPosition for the food menu. For example, 103 gives row 3, and -1 stays
            // -1 because Java's % keeps the sign. Any non-food value (200 or more) gives -1, so no
            // food row is marked.
            menuAdapter.setSelectedPosition(sortPosition < 200 ? (sortPosition % 100) : -1);
            menuAdapter.f();

            hideKeyboard(searchInput);
        }
    }

    @OnClick(R.id.not_foods_layout)
    public void selectNonFoods(View v) {
        if (!nonFoodNames.isEmpty()) {

            menuTitle.setText("非食品");

            drawerLayout.e(Gravity.END);
            menuAdapter.setData(nonFoodNames, 2);

            // Only values of 200 or more are decoded for non-food: 205 gives row 5, and anything
            // lower gives -1.
            menuAdapter.setSelectedPosition(sortPosition >= 200 ? (sortPosition % 200) : -1);
            menuAdapter.f();

            hideKeyboard(searchInput);
        }
    }

    private void loadGoods() {
        HttpUtils utils = new HttpUtils();

        utils.configCurrentHttpCacheExpiry(0);
        utils.configCookieStore(null);

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("pageNo", "" + pageNo);
        // The page size of 15 must match the < 15 check in onSuccess that detects the last page.
        params.addQueryStringParameter("pageSize", "" + 15);

        // keywords and ParentID are added only when set, so a null or empty keyword or a parentId
        // of 0 sends no filter.
        if (!TextUtils.isEmpty(keyword)) {
            params.addQueryStringParameter("keywords", keyword);
        }

        if (parentId != 0) {
            params.addQueryStringParameter("ParentID", "" + parentId);
        }

        String url = "http://newapi.retailnews.example/api/client/L_CnmaList";

        utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i("info2", "getRequestUrl()=" + this.getRequestUrl());

                    JSONObject rootObject = new JSONObject(responseInfo.result);

                    int statusCode = EntityJsonParser.getStatusCode(rootObject);

                    // Only status 0 counts as success. A different code, a null bean, and any
                    // exception thrown while parsing (including from a null data list) all end by
                    // finishing both the refresh and the load-more animations.
                    if (statusCode == 0) {

                        GoodsListBean bean = new Gson().fromJson(responseInfo.result, GoodsListBean.class);

                        if (bean == null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {

                            // A short page means the server has no more items. For example, 9
                            // items after earlier pages of 15 switches load-more off until the
                            // next refresh turns it back on.
                            if (bean.getData().size() < 15) {
                                refreshLayout.setEnableLoadMore(false);
                            }

                            if (goodsAdapter != null) {
                                // The very first response is passed with true whatever state the
                                // layout is in. After that, true is passed while a pull-to-refresh
                                // is running and false for a load-more page.
                                if (!firstLoad) {
                                    if (refreshLayout.isRefreshing()) {
                                        goodsAdapter.setData(GoodsAdapter.convert(bean.getData()), true);
                                    } else {
                                        goodsAdapter.setData(GoodsAdapter.convert(bean.getData()), false);
                                    }
                                } else {
                                    firstLoad = false;
                                    goodsAdapter.setData(GoodsAdapter.convert(bean.getData()), true);
                                }
                            }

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
                // Rolls back the load-more increment: a failed request for page 3 leaves pageNo at
                // 2. A failed refresh leaves pageNo at 1.
                if (!refreshLayout.isRefreshing() && pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Fetches the two top-level category groups once. Failures are silent and leave the name and
     * id lists empty.
     */
    private void loadCategories() {
        HttpUtils utils = new HttpUtils();

        utils.configCurrentHttpCacheExpiry(0);
        utils.configCookieStore(null);

        RequestParams params = new RequestParams();

        String url = "http://newapi.retailnews.example/api/client/L_CnmaType";

        utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i("info2", "getRequestUrl()=" + this.getRequestUrl());

                    JSONObject rootObject = new JSONObject(responseInfo.result);

                    int statusCode = EntityJsonParser.getStatusCode(rootObject);

                    if (statusCode == 0) {
                        JSONArray array = rootObject.getJSONArray("Data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            // Group id 1 fills the food lists and group id 2 fills the non-food
                            // lists; any other id is skipped.
                            if (object.getInt("id") == 1) {
                                // ejname holds entries in the form "name,id", separated by a
                                // full-width semicolon. For example, "Milk,12；Bread,15" adds Milk
                                // and Bread to the names and 12 and 15 to the ids. A malformed
                                // entry throws, and parsing ends in the catch.
                                String[] names = object.getString("ejname").split("；");
                                for (int j = 0; j < names.length; j++) {
                                    foodNames.add(names[j].split(",")[0]);
                                    foodIds.add(Integer.parseInt(names[j].split(",")[1]));
                                }
                            } else if (object.getInt("id") == 2) {
                                String[] names = object.getString("ejname").split("；");
                                for (int j = 0; j < names.length; j++) {
                                    nonFoodNames.add(names[j].split(",")[0]);
                                    nonFoodIds.add(Integer.parseInt(names[j].split(",")[1]));
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onGoodsClick(GoodsListBean.DataBean goods) {
        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
        // Passes the goods id under the key "id" for GoodsDetailActivity.
        intent.putExtra("id", goods.getId());
        startActivity(intent);
    }

    /**
     * A position of -1 maps to parentId 0, meaning no filter; any other position indexes the id
     * list of the chosen group. Nothing reloads when the chosen id equals the current one, but the
     * drawer is closed either way.
     */
    @Override
    public void onMenuSelect(int position, int filterType) {

        if (filterType == 1) {
            int currentParentId = (position == -1) ? 0 : foodIds.get(position);
            if (parentId != currentParentId) {
                this.parentId = currentParentId;
                // Encodes the choice for selectFoods to decode later; for example, row 3 becomes
                // 103.
                this.sortPosition = position + 100;
                refreshLayout.autoRefresh();

                if (parentId == 0) {
                    foodsSortImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    foodsSortImage.setImageResource(R.drawable.btn_sort_top_press);
                }
                // Only one group filters at a time, so the icon of the other group is reset.
                nonFoodsSortImage.setImageResource(R.drawable.btn_sort_top_normal);
            }
            drawerLayout.f(Gravity.END);
        } else if (filterType == 2) {
            int currentParentId = (position == -1) ? 0 : nonFoodIds.get(position);
            if (currentParentId != parentId) {
                parentId = currentParentId;
                // Encodes the non-food row for selectNonFoods; for example, row 5 becomes 205.
                sortPosition = position + 200;
                refreshLayout.autoRefresh();
                if (parentId == 0) {
                    nonFoodsSortImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    nonFoodsSortImage.setImageResource(R.drawable.btn_sort_top_press);
                }
                foodsSortImage.setImageResource(R.drawable.btn_sort_top_normal);
            }
            drawerLayout.f(Gravity.END);
        }
    }
}
