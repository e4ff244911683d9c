/*
 * Shows a two-column grid of goods fetched page by page from a catalog endpoint, filtered by an
 * optional search keyword and an optional category id picked from a side drawer. Every reload goes
 * through refreshLayout: autoRefresh fires the refresh listener, which resets pageNo to 1 and
 * calls requestGoodsList, while load-more advances pageNo and calls it again. requestGoodsList
 * reads the shared fields keywords and parentId when it sends, so callers set those fields first
 * and then trigger a refresh. Category names and ids are fetched once by requestCategories into
 * parallel lists, which the drawer menu and onItemSelected index by row position.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.ui.adapter.GoodsAdapter;
import app.ui.adapter.MenuAdapter;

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
import com.beldevo.client.network.domain.bean.GoodsListBean;
import com.beldevo.client.revision2020.activity.GoodsDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class implements both adapter callbacks itself: a goods tap opens the detail screen, and a
 * drawer menu tap sets the category filter.
 */
@SuppressLint("WrongConstant")
public class GoodsListFragment extends BaseFragment implements GoodsAdapter.OnGoodsClickListener, MenuAdapter.OnItemSelectedListener {
    /**
     * All view fields are filled by ViewUtils.inject in onCreateView and are null until then.
     */
    @ViewInject(R.id.foods_layout_img)
    private ImageView foodsImage;
    @ViewInject(R.id.not_foods_layout_img)
    private ImageView notFoodsImage;
    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawer;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.search_content)
    private EditText searchInput;
    @ViewInject(R.id.search_text)
    private TextView searchButton;
    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeywordView;

    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;
    @ViewInject(R.id.menu_title)
    private TextView menuTitle;

    private GoodsAdapter goodsAdapter;
    private MenuAdapter menuAdapter;
    /**
     * Next page to request, counted from 1; every refresh resets it and a failed load-more steps
     * it back.
     */
    private int pageNo = 1;
    /**
     * Search filter; null or empty sends no keywords parameter.
     */
    private String keywords = null;
    /**
     * Category id sent as ParentID; 0 means no category filter.
     */
    private int parentId = 0;
    /**
     * Encodes the drawer selection: 100 plus the menu index for the type 1 group, 200 plus the
     * index for the type 2 group, and -1 after a reset. Example: 103 highlights row 3 in the type
     * 1 menu and no row in the other.
     */
    private int sortCode = -1;
    private boolean replaceOnLoad = true;
    /**
     * foodNames and foodIds are parallel, so menu row i maps to foodIds.get(i); the notFood pair
     * works the same way. All four stay empty until requestCategories succeeds.
     */
    private List<String> foodNames = new ArrayList<>();
    private List<Integer> foodIds = new ArrayList<>();
    private List<String> notFoodNames = new ArrayList<>();
    private List<Integer> notFoodIds = new ArrayList<>();

    public GoodsListFragment() {
    }

    /**
     * Must run after ViewUtils.inject, since every field used here is filled by it. Ends by
     * calling refreshLayout.autoRefresh() and loading the category menus once.
     */
    private void initViews(View view) {
        // The button starts out finishing the activity; the text watcher swaps its label and
        // listener whenever the input changes.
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
                // Enter is handled and consumed only on ACTION_DOWN; the matching ACTION_UP
                // returns false. An empty input still sets keywords to an empty string, which
                // requestGoodsList treats as no filter, but it starts no refresh.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        hideKeyboard(searchInput);
                        keywords = searchInput.getEditableText().toString();
                        if (!TextUtils.isEmpty(keywords)) {
                            // A refresh starts only when none is running.
                            if (!refreshLayout.isRefreshing()) {
                                refreshLayout.autoRefresh();
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new click listener is installed on every text change, not only when the text
                // goes from empty to non-empty, so the button always matches the current content.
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
                            // Same steps as the Enter key path above.
                            hideKeyboard(searchInput);
                            keywords = searchInput.getEditableText().toString();
                            if (!TextUtils.isEmpty(keywords)) {
                                if (!refreshLayout.isRefreshing()) {
                                    refreshLayout.autoRefresh();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The drawer menu starts empty; onFoodsClick and onNotFoodsClick fill it with one group at
        // a time.
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuAdapter = new MenuAdapter(getActivity(), new ArrayList<>());
        menuAdapter.setOnItemSelectedListener(this);
        menuList.setAdapter(menuAdapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Every autoRefresh in this class ends up here: page 1 is requested, and load-more is
        // turned back on because a short page may have turned it off.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                requestGoodsList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // pageNo advances before the request, and onFailure steps it back, so the next
                // load-more retries the same page.
                pageNo++;
                requestGoodsList();
            }
        });

        // goodsAdapter must exist before autoRefresh, because a response updates the list only
        // when goodsAdapter is non-null.
        contentList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        goodsAdapter = new GoodsAdapter(getActivity(), new ArrayList<>());
        goodsAdapter.setListener(this);
        contentList.setAdapter(goodsAdapter);

        // Starts the first page load and, separately, the one-time category fetch.
        refreshLayout.autoRefresh();
        requestCategories();
    }

    /**
     * Sends one GET for the current pageNo, using the filters in keywords and parentId at that
     * moment. Each call builds its own HttpUtils with cache expiry 0 and no cookie store. Every
     * outcome (success, error code, parse error or network failure) ends by finishing both the
     * refresh and the load-more animation.
     */
    private void requestGoodsList() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        // pageSize must stay equal to the 15 checked in onSuccess. A shorter page is what triggers
        // refreshLayout.setEnableLoadMore(false).
        params.addQueryStringParameter("pageNo", pageNo + "");
        params.addQueryStringParameter("pageSize", "15");
        // Example: keywords "tea" and parentId 12 on page 2 send pageNo=2, pageSize=15,
        // keywords=tea and ParentID=12; with no filters, only the first two are sent.
        if (!TextUtils.isEmpty(keywords)) {
            params.addQueryStringParameter("keywords", keywords);
        }
        if (parentId != 0) {
            params.addQueryStringParameter("ParentID", parentId + "");
        }
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.retail.example/api/catalog/L_CnmaList", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i("info2", "getRequestUrl()=" + this.getRequestUrl());
                    // The body is parsed twice: with org.json for the result code, then with Gson
                    // into GoodsListBean for the list.
                    JSONObject responseJson = new JSONObject(responseInfo.result);
                    int resultCode = EntityJsonParser.getResultCode(responseJson);
                    // Any non-zero resultCode skips the list update but still finishes
                    // refreshLayout.
                    if (resultCode == 0) {
                        GoodsListBean goodsListBean = new Gson().fromJson(responseInfo.result, GoodsListBean.class);
                        // A null bean ends this round without touching the list.
                        if (goodsListBean == null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            return;
                        }
                        // Example: with pageSize 15, a response of 9 items is shorter than a page
                        // and calls setEnableLoadMore(false). A response of exactly 15 does not.
                        if (goodsListBean.getData().size() < 15) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        if (goodsAdapter != null) {
                            // The first successful response always takes the true branch, because
                            // replaceOnLoad is cleared here. Later ones pass true only when
                            // refreshLayout.isRefreshing() holds; otherwise they pass false.
                            if (replaceOnLoad || refreshLayout.isRefreshing()) {
                                replaceOnLoad = false;
                                // A load-more response arrives while the layout is loading rather
                                // than refreshing, so after the first response it takes the false
                                // branch below.
                                goodsAdapter.updateItems(GoodsAdapter.buildGoodsItems(goodsListBean.getData()), true);
                            } else {
                                goodsAdapter.updateItems(GoodsAdapter.buildGoodsItems(goodsListBean.getData()), false);
                            }
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                } catch (Exception e) {
                    // Any parse or data error only stops the animations; pageNo keeps its advanced
                    // value on this path.
                    e.printStackTrace();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only pages after the first are stepped back. Example: a failed request for page
                // 3 leaves pageNo at 2, so the next load-more asks for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Fetches the category tree: entries with id 1 fill the food lists, entries with id 2 fill the
     * non-food lists, and others are skipped. Errors are swallowed, so after a failure the lists
     * stay empty and both drawer buttons do nothing.
     */
    private void requestCategories() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.retail.example/api/catalog/L_CnmaType", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i("info2", "getRequestUrl()=" + this.getRequestUrl());
                    JSONObject responseJson = new JSONObject(responseInfo.result);
                    int resultCode = EntityJsonParser.getResultCode(responseJson);
                    if (resultCode == 0) {
                        JSONArray array = responseJson.getJSONArray("Data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            if (json.getInt("id") == 1) {
                                // ejname holds entries split by a full-width semicolon, each
                                // written as name,id. Example: "A,12；B,15" appends names A and B
                                // and ids 12 and 15 at matching positions. An entry with no comma
                                // or a non-numeric id throws and ends the loop; entries added
                                // before it remain.
                                String[] food = json.getString("ejname").split("；");
                                for (int j = 0; j < food.length; j++) {
                                    foodIds.add(Integer.parseInt(food[j].split(",")[1]));
                                    foodNames.add(food[j].split(",")[0]);
                                }
                            } else if (json.getInt("id") == 2) {
                                String[] notFood = json.getString("ejname").split("；");
                                for (int j = 0; j < notFood.length; j++) {
                                    notFoodIds.add(Integer.parseInt(notFood[j].split(",")[1]));
                                    notFoodNames.add(notFood[j].split(",")[0]);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Clearing the text also fires the text watcher, which resets the button. With no active
     * search, this only refocuses the input and shows the keyboard; with an active search, it
     * drops keywords and reloads the unfiltered list.
     */
    @OnClick(R.id.clear_keyword_iv)
    public void onClearClick(View view) {
        searchInput.setText("");
        view.setVisibility(View.GONE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        if (TextUtils.isEmpty(keywords)) {
            showKeyboard(searchInput);
        } else {
            hideKeyboard(searchInput);
            keywords = null;
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Clears the category filter and both indicators, then reloads without the isRefreshing check
     * used by the search paths.
     */
    @OnClick(R.id.reset_sort_tv)
    public void onResetSortClick(View view) {
        parentId = 0;
        sortCode = -1;
        foodsImage.setImageResource(R.drawable.btn_sort_top_normal);
        notFoodsImage.setImageResource(R.drawable.btn_sort_top_normal);
        refreshLayout.autoRefresh();
    }

    /**
     * Does nothing until categories have loaded. The row highlight comes from sortCode. Example:
     * -1 % 100 is -1, so no row is highlighted; 104 highlights row 4; 201 gives -1 because it
     * belongs to the other group.
     */
    @OnClick(R.id.foods_layout)
    public void onFoodsClick(View v) {
        if (foodNames.isEmpty()) {
            return;
        }
        menuTitle.setText("食品");
        drawer.openDrawer(Gravity.END);
        menuAdapter.setItems(foodNames, 1);
        menuAdapter.setSelectedPosition(sortCode < 200 ? sortCode % 100 : -1);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchInput);
    }

    /**
     * Mirrors onFoodsClick for type 2. Example: sortCode 203 highlights row 3, while 104 gives -1.
     */
    @OnClick(R.id.not_foods_layout)
    public void onNotFoodsClick(View v) {
        if (notFoodNames.isEmpty()) {
            return;
        }
        menuTitle.setText("非食品");
        drawer.openDrawer(Gravity.END);
        menuAdapter.setItems(notFoodNames, 2);
        menuAdapter.setSelectedPosition(sortCode >= 200 ? sortCode % 200 : -1);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchInput);
    }

    /**
     * Public entry for a search started from outside. An empty or null keyword clears keywords but
     * starts no reload.
     */
    public void searchByKeyword(String keyword) {
        keywords = keyword;
        if (!TextUtils.isEmpty(keywords)) {
            // 搜索keyword商品
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @OnClick(R.id.empty_area_view)
    public void onEmptyAreaClick(View view) {

    }

    @OnClick(R.id.menu_close_iv)
    public void onMenuClick(View view) {
        drawer.closeDrawer(Gravity.END);
    }


    public void handleBack() {
        // Back closes the end drawer when drawer.isDrawerOpen(Gravity.END) holds. Otherwise it finishes the
        // activity.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            back(null);
        }
    }

    /**
     * Passes the tapped item's id as the "id" extra to GoodsDetailActivity.
     */
    @Override
    public void onGoodsClick(GoodsListBean.DataBean data) {
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }

    /**
     * The menu calls this with the row index and the type given to setItems. Index -1 maps to id
     * 0, which removes the category filter. Only a changed id reloads and updates sortCode and the
     * indicators; the drawer closes either way. Example: tapping type 1 row 2 whose id is 40 sets
     * parentId to 40 and sortCode to 102, shows the food indicator as pressed and the other as
     * normal.
     */
    @Override
    public void onItemSelected(int index, int type) {
        if (type == 1) {
            int id = (index == -1 ? 0 : foodIds.get(index));
            if (parentId != id) {
                parentId = id;
                sortCode = 100 + index;
                refreshLayout.autoRefresh();
                if (parentId == 0) {
                    foodsImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    foodsImage.setImageResource(R.drawable.btn_sort_top_press);
                }
                notFoodsImage.setImageResource(R.drawable.btn_sort_top_normal);
            }
            drawer.closeDrawer(Gravity.END);
        } else if (type == 2) {
            int id = (index == -1 ? 0 : notFoodIds.get(index));
            if (id != parentId) {
                parentId = id;
                sortCode = 200 + index;
                refreshLayout.autoRefresh();
                if (parentId == 0) {
                    notFoodsImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    notFoodsImage.setImageResource(R.drawable.btn_sort_top_press);
                }
                foodsImage.setImageResource(R.drawable.btn_sort_top_normal);
            }
            drawer.closeDrawer(Gravity.END);
        }
    }

    /**
     * Also bound to back_layout; internal callers pass null and just finish the host activity.
     */
    @OnClick(R.id.back_layout)
    public void back(View view) {
        getActivity().finish();
    }

    /**
     * Hides the keyboard through the view's window token with no flags; it needs an attached
     * activity.
     */
    @Override
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Inflates with no parent, injects the annotated fields and click handlers, then runs
     * initViews, which depends on that injection.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.goods_list_layout, null);
        ViewUtils.inject(this, rootView);
        initViews(rootView);
        return rootView;
    }

    /**
     * SHOW_FORCED asks the input method to show even without an explicit user request.
     */
    @Override
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

}
