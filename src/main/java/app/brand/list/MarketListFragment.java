/*
 * Shows a paged, filterable list of commercial projects fetched by HTTP GET, with a search box,
 * two sort toggles and a right-side drawer for filters. One MenuAdapter in the drawer is reused
 * for the region, open-state, category, sub-category and project-type lists, and each choice
 * returns through onItemSelected with a filterType code. The selection handlers write shared
 * fields such as province, categoryId and orderByType. They then start a refresh, whose listener
 * resets pageNumber and calls requestMarketList, which builds the query from those fields and
 * passes the parsed page to MarketAdapter. latestRequest makes sure only the newest request's
 * answer changes the list or paging state. onCreateView must inject the views before initView
 * runs, because every @ViewInject field is null until then.
 */
package app.brand.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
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
import app.ui.adapter.MarketAdapter;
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
import com.beldevo.client.network.domain.bean.MarketListBean;
import com.beldevo.client.revision2020.activity.MarketDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listens to both adapters. A market tap opens the detail screen, and a drawer pick
 * comes back to onItemSelected with the type code that was passed to MenuAdapter.setItems.
 */
@SuppressLint({"WrongConstant"})
public class MarketListFragment extends BaseFragment implements MarketAdapter.OnMarketClickListener, MenuAdapter.OnItemSelectedListener {
    // Created empty in initView. Each successful response either replaces its items or adds to
    // them through updateItems.
    private MarketAdapter contentAdapter;
    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeywordView;
    // Parsed from attributeJson in initView. A position in the project-type menu is used directly
    // as an index into this array.
    private JSONArray attributeArray;
    // Parsed from categoryJson in initView. Top-level positions index this array, and each entry
    // after the first holds a "Syt" array for the sub-category menu.
    private JSONArray categoryArray;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    // Value of the chosen top-level category. 0 means none, and then no "byt" parameter is sent.
    private int categoryId = 0;
    // Position of the chosen category in categoryArray. Branch 3 of onItemSelected uses it to find
    // the matching "Syt" array.
    private int categoryIndex = 0;
    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.force_layout)
    private LinearLayout forceLayout;

    @ViewInject(R.id.list_num)
    private TextView listNum;
    @ViewInject(R.id.menu_title)
    private TextView menuTitle;

    // Stays true until the first successful response. That first response is passed to updateItems
    // with true; later responses pass false only while isRefreshing() is false.
    private boolean firstLoad = true;

    // Null or empty means no "keywords" parameter is sent.
    private String keyword = null;
    // Position in openStatusNames, sent as "openstate" as it stands. 0 leaves the parameter out.
    private int openStateIndex = 0;
    // Empty for position 0. Otherwise it holds the provinceNames entry, which is sent as
    // "Province".
    private String province = "";
    // Reset to empty whenever the province changes. Sent as "city" only when it is non-empty.
    private String city = "";
    private String district = "";
    // AttValue of the chosen project type, sent as "typeid" when it is non-zero.
    private int typeId = 0;
    private int typeIndex = 0;
    // The one adapter behind every drawer list. The second argument of setItems decides which
    // branch of onItemSelected handles the pick.
    private MenuAdapter menuAdapter;
    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;


    // 0 while time_layout is selected and 1 while force_layout is selected. It is always sent as
    // "orderbytype". time_layout starts selected, which matches the initial 0.
    private int orderByType = 0;
    // Page numbers start at 1. A refresh resets the page to 1, a load-more adds one, and a failed
    // load-more takes that step back.
    private int pageNumber = 1;
    // Counts the list requests sent; the callbacks compare it with their own number.
    private int latestRequest = 0;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.search_content)
    private EditText searchContent;
    private int subCategoryId = 0;
    private int subCategoryIndex = 0;
    @ViewInject(R.id.time_layout)
    private LinearLayout timeLayout;
    @ViewInject(R.id.region_layout_img)
    private ImageView regionImage;
    @ViewInject(R.id.yetai_layout_img)
    private ImageView businessImage;
    @ViewInject(R.id.type_layout_img)
    private ImageView typeImage;
    @ViewInject(R.id.state_layout_img)
    private ImageView stateImage;
    // Position 0 means no region filter. Any other position is sent by its name, not its index.
    private static final String[] provinceNames = {"全国", "福建", "山东", "四川", "云南", "北京", "江苏", "河北", "台湾", "辽宁", "吉林", "内蒙古", "浙江", "西藏", "青海", "澳门", "黑龙江", "安徽", "江西", "河南", "湖南", "广西", "上海", "新疆", "宁夏", "湖北", "香港", "广东", "甘肃", "天津", "重庆", "山西"};
    private int provinceIndex = 0;


    // Menu entries for the open-state filter. The chosen position itself is the value sent.
    private static final String[] openStatusNames = {"全部", "已开业", "未开业", "局部开业"};

    // Thirteen top-level entries, each with "name" and "value". The first has value 0 and no
    // "Syt". The others have values 1 to 12, and each has a "Syt" list that starts with a value-0
    // entry, so sub-position 0 always clears the sub-filter.
    private static final String categoryJson = "[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n    {\n        \"name\":\"品牌集合\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"奢侈品集合\",\n                \"value\":\"101\"\n            },\n            {\n                \"name\":\"品牌集合\",\n                \"value\":\"102\"\n            }\n        ],\n        \"value\":\"1\"\n    },\n    {\n        \"name\":\"大卖场\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"超市\",\n                \"value\":\"201\"\n            },\n            {\n                \"name\":\"建材家居\",\n                \"value\":\"202\"\n            },\n            {\n                \"name\":\"家居生活\",\n                \"value\":\"203\"\n            },\n            {\n                \"name\":\"家电|3C数码\",\n                \"value\":\"204\"\n            }\n        ],\n        \"value\":\"2\"\n    },\n    {\n        \"name\":\"百货\",\n\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"百货\",\n                \"value\":\"301\"\n            },\n            {\n                \"name\":\"奥特莱斯\",\n                \"value\":\"302\"\n            }\n        ],\n        \"value\":\"3\"\n    },\n    {\n        \"name\":\"个人配饰\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"化妆品\",\n                \"value\":\"401\"\n            },\n            {\n                \"name\":\"钟表\",\n                \"value\":\"402\"\n            },\n            {\n                \"name\":\"眼镜\",\n                \"value\":\"403\"\n            },\n            {\n                \"name\":\"珠宝|饰品\",\n                \"value\":\"404\"\n            },\n            {\n                \"name\":\"鞋包皮具\",\n                \"value\":\"405\"\n            },\n            {\n                \"name\":\"时尚配件\",\n                \"value\":\"406\"\n            }\n        ],\n        \"value\":\"4\"\n    },\n    {\n        \"name\":\"品牌服饰\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"男装\",\n                \"value\":\"501\"\n            },\n            {\n                \"name\":\"女装\",\n                \"value\":\"502\"\n            },\n            {\n                \"name\":\"童装\",\n                \"value\":\"503\"\n            },\n            {\n                \"name\":\"内衣\",\n                \"value\":\"504\"\n            },\n            {\n                \"name\":\"休闲|运动|户外服饰用品\",\n                \"value\":\"505\"\n            },\n            {\n                \"name\":\"母婴服饰\",\n                \"value\":\"506\"\n            },\n            {\n                \"name\":\"快时尚\",\n                \"value\":\"507\"\n            }\n        ],\n        \"value\":\"5\"\n    },\n    {\n        \"name\":\"餐饮美食\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"大型酒楼|美食广场\",\n                \"value\":\"601\"\n            },\n            {\n                \"name\":\"异国美食\",\n                \"value\":\"602\"\n            },\n            {\n                \"name\":\"快餐|熟食\",\n                \"value\":\"603\"\n            },\n            {\n                \"name\":\"甜品|软饮\",\n                \"value\":\"604\"\n            },\n            {\n                \"name\":\"面包糕点\",\n                \"value\":\"605\"\n            },\n            {\n                \"name\":\"休闲餐饮|轻餐|咖啡\",\n                \"value\":\"606\"\n            },\n            {\n                \"name\":\"中餐\",\n                \"value\":\"607\"\n            },\n            {\n                \"name\":\"特色餐饮\",\n                \"value\":\"608\"\n            },\n            {\n                \"name\":\"自助餐\",\n                \"value\":\"609\"\n            },\n            {\n                \"name\":\"食品专卖\",\n                \"value\":\"610\"\n            }\n        ],\n        \"value\":\"6\"\n    },\n    {\n        \"name\":\"休闲娱乐\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"KTV\",\n                \"value\":\"701\"\n            },\n            {\n                \"name\":\"游艺游乐\",\n                \"value\":\"702\"\n            },\n            {\n                \"name\":\"剧院|剧场\",\n                \"value\":\"703\"\n            },\n            {\n                \"name\":\"溜冰场\",\n                \"value\":\"704\"\n            },\n            {\n                \"name\":\"健身|休闲会所\",\n                \"value\":\"705\"\n            },\n            {\n                \"name\":\"酒吧\",\n                \"value\":\"706\"\n            }\n        ],\n        \"value\":\"7\"\n    },\n    {\n        \"name\":\"酒店连锁\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"星级酒店\",\n                \"value\":\"801\"\n            },\n            {\n                \"name\":\"经济型酒店\",\n                \"value\":\"802\"\n            }\n        ],\n        \"value\":\"8\"\n    },\n    {\n        \"name\":\"专业店\",\n        \"Syt\":[\n{\n                \"name\":\"全部\",\n                \"value\":\"0\"\n            },\n            {\n                \"name\":\"培训机构\",\n                \"value\":\"901\"\n            },\n            {\n                \"name\":\"婚庆|摄影\",\n                \"value\":\"902\"\n            },\n            {\n                \"name\":\"生活用品店\",\n                \"value\":\"903\"\n            },\n            {\n                \"name\":\"文具|音响图书\",\n                \"value\":\"904\"\n            },\n            {\n                \"name\":\"汽车用品\",\n                \"value\":\"905\"\n            },\n            {\n                \"name\":\"运动用品\",\n                \"value\":\"906\"\n            },\n            {\n                \"name\":\"个人护理\",\n                \"value\":\"907\"\n            }\n        ],\n        \"value\":\"9\"\n    },\n    {\n        \"name\":\"生活配套\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"美容护理\",\n                \"value\":\"1001\"\n            },\n            {\n                \"name\":\"汽车服务\",\n                \"value\":\"1002\"\n            },\n            {\n                \"name\":\"金融|通信网店\",\n                \"value\":\"1003\"\n            },\n            {\n                \"name\":\"干洗店\",\n                \"value\":\"1004\"\n            },\n            {\n                \"name\":\"便利店\",\n                \"value\":\"1005\"\n            },\n            {\n                \"name\":\"医疗服务机构\",\n                \"value\":\"1006\"\n            }\n        ],\n        \"value\":\"10\"\n    },\n    {\n        \"name\":\"儿童主题\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"儿童游乐\",\n                \"value\":\"1101\"\n            },\n            {\n                \"name\":\"早教机构\",\n                \"value\":\"1102\"\n            },\n            {\n                \"name\":\"儿童摄影\",\n                \"value\":\"1103\"\n            },\n            {\n                \"name\":\"婴童用品\",\n                \"value\":\"1104\"\n            },\n            {\n                \"name\":\"玩具类\",\n                \"value\":\"1105\"\n            }\n        ],\n        \"value\":\"11\"\n    },\n    {\n        \"name\":\"其他\",\n        \"Syt\":[\n{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"琴行|画廊|古玩收藏\",\n                \"value\":\"1201\"\n            },\n            {\n                \"name\":\"其他\",\n                \"value\":\"1202\"\n            }\n        ],\n        \"value\":\"12\"\n    }\n]";
    // Nine entries whose AttValue does not follow their position; for example, position 1 holds 9
    // and position 3 holds 1. That is why the value is looked up instead of the index being sent.
    private static final String attributeJson = "[ {\"AttName\": \"全部\", \"AttValue\": \"0\" }, {\"AttName\": \"城市综合体\", \"AttValue\": \"9\" }, {\"AttName\": \"主题商业\", \"AttValue\": \"10\" }, {\"AttName\": \"购物中心\", \"AttValue\": \"1\" }, {\"AttName\": \"社区商业\", \"AttValue\": \"2\" }, {\"AttName\": \"商业街\", \"AttValue\": \"3\" }, {\"AttName\": \"商业裙楼\", \"AttValue\": \"4\" }, {\"AttName\": \"专业市场\", \"AttValue\": \"5\" }, {\"AttName\": \"其他\", \"AttValue\": \"8\" } ] ";

    // Wires the search box, drawer list, refresh layout and result list, then starts the first
    // load. It depends on fields that ViewUtils.inject has already filled.
    private void initView(View view) {
        // Matches the initial orderByType of 0, so the time sort shows as active.
        timeLayout.setSelected(true);
        // Only Enter is handled. Its key-down is consumed and starts the search, while its key-up
        // and every other key return false so the EditText handles them as usual.
        searchContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(getSearchContent(MarketListFragment.this));
                    // The keyword is stored even when it is empty. An empty keyword starts a
                    // request here only when a keyword was active before.
                    String oldKeyword = keyword;
                    keyword = getSearchContent(MarketListFragment.this).getEditableText().toString();
                    if ((!TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(oldKeyword))
                            && !getRefreshLayout(MarketListFragment.this).isRefreshing()) {
                        getRefreshLayout(MarketListFragment.this).autoRefresh();
                    }
                    return true;
                }
                return false;
            }
        });
        // Only onTextChanged acts: the clear icon is hidden while the box is empty and shown
        // otherwise.
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    clearKeywordView.setVisibility(View.GONE);
                } else {
                    clearKeywordView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The constant JSON is parsed again each time the view is built.
        try {
            categoryArray = new JSONArray(categoryJson);
            attributeArray = new JSONArray(attributeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty. Each filter click fills it with that filter's names.
        menuAdapter = new MenuAdapter(getActivity(), new ArrayList());
        menuAdapter.setOnItemSelectedListener(this);
        menuList.setAdapter(menuAdapter);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // A pull-down or autoRefresh() lands here. It starts over at page 1 and turns load-more
        // back on, because an earlier short page may have turned it off.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                pageNumber = 1;
                getRefreshLayout(MarketListFragment.this).setEnableLoadMore(true);
                requestList(MarketListFragment.this);
            }
        });
        // The page is increased before the request. onFailure undoes the step if the request
        // fails.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                pageNumber++;
                requestList(MarketListFragment.this);
            }
        });
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentAdapter = new MarketAdapter(getActivity(), new ArrayList());
        contentAdapter.setListener(this);
        contentList.setAdapter(contentAdapter);
        // Starts the refresh animation, which calls the refresh listener above and so sends the
        // first request with all filters at their defaults.
        refreshLayout.autoRefresh();
    }

    // Returns true when either the GPS or the network location provider is enabled, and false only
    // when both are off.
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    // Builds a GET query from the current filter fields and sends it. It then applies only the
    // answer to the latest request to the list and the refresh layout. For example, page 2, force
    // sort and a chosen province give pageNo=2, pageSize=15, orderbytype=1 and Province set to
    // that name.
    private void requestMarketList() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", pageNumber + "");
        params.addQueryStringParameter("pageSize", "15");
        params.addQueryStringParameter("orderbytype", orderByType + "");
        if (!TextUtils.isEmpty(keyword)) {
            params.addQueryStringParameter("keywords", keyword);
        }
        if (!TextUtils.isEmpty(province)) {
            params.addQueryStringParameter("Province", province);
        }
        // A zero id, index or type means "all" and leaves its parameter out of the query.
        if (categoryId != 0) {
            params.addQueryStringParameter("byt", categoryId + "");
        }
        if (subCategoryId != 0) {
            params.addQueryStringParameter("syt", subCategoryId + "");
        }
        if (openStateIndex != 0) {
            params.addQueryStringParameter("openstate", openStateIndex + "");
        }
        if (typeId != 0) {
            params.addQueryStringParameter("typeid", typeId + "");
        }
        if (!TextUtils.isEmpty(city)) {
            params.addQueryStringParameter("city", city);
        }
        // Only the latest request's answer is shown; refreshForFilter may send one while another runs.
        final int request = ++latestRequest;
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.retail.example/api/portal/L_ProjectList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (request != latestRequest) {
                    return;
                }
                // A failure while not refreshing and past page 1 comes from a load-more. Stepping
                // back means the next load-more asks for the same page again; for example, a
                // failed page 3 returns pageNumber to 2, and the next pull requests 3 again.
                if (!getRefreshLayout(MarketListFragment.this).isRefreshing() && pageNumber > 1) {
                    pageNumber--;
                }
                // Both are called so whichever animation is running, refresh or load-more, stops.
                getRefreshLayout(MarketListFragment.this).finishRefresh();
                getRefreshLayout(MarketListFragment.this).finishLoadMore();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (request != latestRequest) {
                    return;
                }
                try {
                    // Logs the full request URL for this response.
                    Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                    // Only result code 0 is handled. Any other code, a network failure or a parse
                    // exception leaves the list unchanged, and still calls finishRefresh() and
                    // finishLoadMore().
                    if (EntityJsonParser.getResultCode(new JSONObject(responseInfo.result)) == 0) {
                        MarketListBean marketBean = new Gson().fromJson(responseInfo.result, MarketListBean.class);
                        // Even a null bean still calls finishRefresh() and finishLoadMore(), the
                        // same pair the normal path ends with.
                        if (marketBean == null) {
                            getRefreshLayout(MarketListFragment.this).finishRefresh();
                            getRefreshLayout(MarketListFragment.this).finishLoadMore();
                            return;
                        }
                        // pageSize is fixed at 15 in the request. A shorter page means there are
                        // no more pages, so setEnableLoadMore(false) is called. The first listener
                        // calls setEnableLoadMore(true) again when it starts over from page 1. Keep
                        // both numbers in step.
                        if (marketBean.getData().size() < 15) {
                            getRefreshLayout(MarketListFragment.this).setEnableLoadMore(false);
                        }
                        // The list is updated only when the adapter exists. The finish calls below
                        // run either way.
                        if (getContentAdapter(MarketListFragment.this) != null) {
                            // The second argument to updateItems is false only when this is not
                            // the first load and isRefreshing() is false. Every other case passes
                            // true.
                            if (!isFirstLoad(MarketListFragment.this) && !getRefreshLayout(MarketListFragment.this).isRefreshing()) {
                                getContentAdapter(MarketListFragment.this).updateItems(MarketAdapter.buildMarketItems(marketBean.getData()), false);
                            } else {
                                setFirstLoad(MarketListFragment.this, false);
                                MarketAdapter contentAdapter2 = getContentAdapter(MarketListFragment.this);
                                List<MarketAdapter.MarketItem> buildMarketItems = MarketAdapter.buildMarketItems(marketBean.getData());
                                contentAdapter2.updateItems(buildMarketItems, true);
                            }
                        }
                        getRefreshLayout(MarketListFragment.this).finishRefresh();
                        getRefreshLayout(MarketListFragment.this).finishLoadMore();
                    } else {
                        getRefreshLayout(MarketListFragment.this).finishRefresh();
                        getRefreshLayout(MarketListFragment.this).finishLoadMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getRefreshLayout(MarketListFragment.this).finishRefresh();
                    getRefreshLayout(MarketListFragment.this).finishLoadMore();
                }
            }
        });
    }

    @OnClick({R.id.clear_keyword_iv})
    public void onClearKeywordClick(View view) {
        searchContent.setText("");
        view.setVisibility(View.GONE);
        searchContent.setFocusable(true);
        searchContent.setFocusableInTouchMode(true);
        searchContent.requestFocus();
        if (TextUtils.isEmpty(keyword)) {
            showKeyboard(searchContent);
            return;
        }
        hideKeyboard(searchContent);
        keyword = null;
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    @OnClick({R.id.force_layout})
    public void onTimeSortClick(View view) {
        // Does nothing when this sort is already active or isRefreshing() is true. Otherwise it
        // selects this layout, deselects the other one and sets orderByType 1.
        if (!view.isSelected() && !refreshLayout.isRefreshing()) {
            view.setSelected(!view.isSelected());
            timeLayout.setSelected(false);
            // Sent as orderbytype=1 by the refresh that autoRefresh() starts.
            orderByType = 1;
            refreshLayout.autoRefresh();
        }
    }

    @OnClick({R.id.region_layout})
    public void onRegionFilterClick(View view) {
        menuTitle.setText("地区");
        drawerLayout.openDrawer(GravityCompat.END);
        menuAdapter.setItems(Arrays.asList(provinceNames), 0);
        menuAdapter.setSelectedPosition(provinceIndex);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchContent);
    }

    @OnClick({R.id.state_layout})
    public void onStateFilterClick(View view) {
        menuTitle.setText("开业状态");
        drawerLayout.openDrawer(GravityCompat.END);
        menuAdapter.setItems(Arrays.asList(openStatusNames), 1);
        menuAdapter.setSelectedPosition(openStateIndex);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchContent);
    }

    @OnClick({R.id.time_layout})
    public void onForceSortClick(View view) {
        if (!view.isSelected() && !refreshLayout.isRefreshing()) {
            view.setSelected(!view.isSelected());
            forceLayout.setSelected(false);
            orderByType = 0;
            refreshLayout.autoRefresh();
        }
    }

    @OnClick({R.id.type_layout})
    public void onTypeFilterClick(View view) {
        menuTitle.setText("项目类型");
        drawerLayout.openDrawer(GravityCompat.END);
        List<String> names = new ArrayList<>();
        for (int index = 0; index < attributeArray.length(); ++index) {
            try {
                names.add(attributeArray.getJSONObject(index).getString("AttName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        menuAdapter.setItems(names, 5);
        menuAdapter.setSelectedPosition(typeIndex);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchContent);
    }

    @OnClick({R.id.yetai_layout})
    public void onBrandFilterClick(View view) {
        menuTitle.setText("品牌业态");
        drawerLayout.openDrawer(GravityCompat.END);
        List<String> names = new ArrayList<>();
        for (int index = 0; index < categoryArray.length(); ++index) {
            try {
                names.add(categoryArray.getJSONObject(index).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        menuAdapter.setItems(names, 2);
        menuAdapter.setSelectedPosition(categoryIndex);
        menuAdapter.notifyDataSetChanged();
        hideKeyboard(searchContent);
    }

    // Stores the keyword from outside this fragment. A request starts for a non-empty keyword, or
    // an empty one when a keyword was active before, while isRefreshing() is false.
    public void applySearchKeyword(String content) {
        String oldKeyword = keyword;
        keyword = content;
        if ((!TextUtils.isEmpty(content) || !TextUtils.isEmpty(oldKeyword)) && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    @OnClick({R.id.menu_close_iv})
    public void onFilterButtonClick(View view) {
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    // Back closes an open drawer first. Only when the drawer is closed does it finish the host
    // activity.
    public void handleBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            back(null);
        }
    }

    @Override
    public void onMarketClick(MarketListBean.DataBean marketBean) {
        Intent intent = new Intent(getActivity(), MarketDetailActivity.class);
        intent.putExtra("id", marketBean.getId());
        startActivity(intent);
    }

    // autoRefresh() does nothing while a refresh or a load-more runs. A filter picked then is
    // requested from page 1 at once, and the older request's answer is dropped.
    private void refreshForFilter() {
        // autoRefresh() returns true when it starts a refresh, and that refresh reaches
        // requestMarketList through the refresh listener. When it returns false, this sends the
        // request itself. Setting firstLoad makes the answer replace the list instead of adding to
        // it.
        if (!refreshLayout.autoRefresh()) {
            pageNumber = 1;
            firstLoad = true;
            requestMarketList();
        }
    }

    // filterType: 0 region, 1 open state, 2 category, 3 sub-category, 5 project type
    @Override
    public void onItemSelected(int selectedPosition, int filterType) {
        // Position 0 maps to an empty province, which drops the Province parameter. Picking the
        // province already in effect only closes the drawer.
        if (filterType == 0) {
            String content;
            if (selectedPosition != 0) {
                content = provinceNames[selectedPosition];
            } else {
                content = "";
            }
            if (!province.equals(content)) {
                // A city belongs to the old province, so it is cleared before the new province is
                // requested.
                city = "";
                province = content;
                provinceIndex = selectedPosition;
                refreshForFilter();
                // The icon shows the pressed image while a region filter is active and the normal
                // image when it is cleared.
                if (TextUtils.isEmpty(content)) {
                    regionImage.setImageResource(R.drawable.btn_sort_top_normal);
                }else {
                    regionImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }
            drawerLayout.closeDrawer(GravityCompat.END);
        } else if (filterType == 1) {
            // Both ways give the position itself, so the stored index is the row that was tapped.
            int index;
            if (selectedPosition != 0) {
                index = selectedPosition;
            } else {
                index = 0;
            }
            if (index != openStateIndex) {
                openStateIndex = index;
                refreshForFilter();
                if (openStateIndex == 0) {
                    stateImage.setImageResource(R.drawable.btn_sort_top_normal);
                }else {
                    stateImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }
            drawerLayout.closeDrawer(GravityCompat.END);
        } else if (filterType == 2) {
            try {
                int parentId;
                if (selectedPosition != 0) {
                    parentId = Integer.parseInt(categoryArray.getJSONObject(selectedPosition).getString("value"));
                } else {
                    parentId = 0;
                }
                if (parentId != categoryId) {
                    categoryId = parentId;
                    categoryIndex = selectedPosition;
                    subCategoryId = 0;
                    subCategoryIndex = 0;
                    // "All" has no sub-categories, so the drawer closes here instead of showing a
                    // second list.
                    if (parentId == 0) {
                        businessImage.setImageResource(R.drawable.btn_sort_top_normal);
                        refreshForFilter();
                        drawerLayout.closeDrawer(GravityCompat.END);
                        return;
                    }
                    businessImage.setImageResource(R.drawable.btn_sort_top_press);
                    // The parent category is requested at once, before any sub-category is chosen.
                    refreshForFilter();
                    List<String> subCategoryNames = new ArrayList<>();
                    for (int index2 = 0; index2 < categoryArray.getJSONObject(selectedPosition).getJSONArray("Syt").length(); ++index2) {
                        subCategoryNames.add(categoryArray.getJSONObject(selectedPosition).getJSONArray("Syt").getJSONObject(index2).getString("name"));
                    }
                    menuAdapter.setItems(subCategoryNames, 3);
                    menuAdapter.setSelectedPosition(subCategoryIndex);
                    menuAdapter.notifyDataSetChanged();
                } else if (categoryId != 0) {
                    List<String> subCategoryNames2 = new ArrayList<>();
                    for (int index3 = 0; index3 < categoryArray.getJSONObject(selectedPosition).getJSONArray("Syt").length(); ++index3) {
                        subCategoryNames2.add(categoryArray.getJSONObject(selectedPosition).getJSONArray("Syt").getJSONObject(index3).getString("name"));
                    }
                    menuAdapter.setItems(subCategoryNames2, 3);
                    menuAdapter.setSelectedPosition(subCategoryIndex);
                    menuAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else if (filterType == 3) {
            try {
                int subCategoryIdTemp;
                if (selectedPosition != 0) {
                    subCategoryIdTemp = Integer.parseInt(categoryArray.getJSONObject(categoryIndex).getJSONArray("Syt").getJSONObject(selectedPosition).getString("value"));
                } else {
                    subCategoryIdTemp = 0;
                }
                if (subCategoryIdTemp != subCategoryId) {
                    subCategoryId = subCategoryIdTemp;
                    subCategoryIndex = selectedPosition;
                    refreshForFilter();
                }
                drawerLayout.closeDrawer(GravityCompat.END);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        } else if (filterType == 5) {
            try {
                int typeTemp;
                if (selectedPosition != 0) {
                    typeTemp = Integer.parseInt(attributeArray.getJSONObject(selectedPosition).getString("AttValue"));
                } else {
                    typeTemp = 0;
                }
                if (typeTemp != typeId) {
                    typeId = typeTemp;
                    typeIndex = selectedPosition;
                    refreshForFilter();
                    if (typeId == 0){
                        typeImage.setImageResource(R.drawable.btn_sort_top_normal);
                    }else {
                        typeImage.setImageResource(R.drawable.btn_sort_top_press);
                    }
                }
                drawerLayout.closeDrawer(GravityCompat.END);
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
    }

    // Click handler on the drawer's list layout that takes no action.
    @OnClick({R.id.menu_list_layout})
    public void onPlaceholderClick(View view) {
    }

    // Finishes the host activity. The view argument is not read, so handleBackPressed can pass
    // null.
    @OnClick({R.id.back})
    public void back(View view) {
        getActivity().finish();
    }

    @Override
    public void hideKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_list_layout, (ViewGroup) null);
        ViewUtils.inject(this, view);
        initView(view);
        return view;
    }

    @Override
    public void showKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 2);
    }

    // Static hooks that read and write the fragment's private state. The callbacks above reach the
    // fields through them. requestList is called by both the refresh and the load-more listeners.
    public static void requestList(MarketListFragment marketListFragment) {
        marketListFragment.requestMarketList();
    }

    public static MarketAdapter getContentAdapter(MarketListFragment marketListFragment) {
        return marketListFragment.contentAdapter;
    }

    public static boolean isFirstLoad(MarketListFragment marketListFragment) {
        return marketListFragment.firstLoad;
    }

    // Stores the flag and returns the same value that was passed in.
    public static boolean setFirstLoad(MarketListFragment marketListFragment, boolean firstLoad) {
        marketListFragment.firstLoad = firstLoad;
        return firstLoad;
    }

    public static EditText getSearchContent(MarketListFragment marketListFragment) {
        return marketListFragment.searchContent;
    }

    public static String getKeyword(MarketListFragment marketListFragment) {
        return marketListFragment.keyword;
    }

    // Stores the keyword and returns the value that was passed in.
    public static String setKeyword(MarketListFragment marketListFragment, String keyword) {
        marketListFragment.keyword = keyword;
        return keyword;
    }

    public static SmartRefreshLayout getRefreshLayout(MarketListFragment marketListFragment) {
        return marketListFragment.refreshLayout;
    }

    public static View getClearKeywordView(MarketListFragment marketListFragment) {
        return marketListFragment.clearKeywordView;
    }

    public static int setPageNumber(MarketListFragment marketListFragment, int pageNumber) {
        marketListFragment.pageNumber = pageNumber;
        return pageNumber;
    }

    // Post-increment: returns the page number from before the increment; for example, 2 is
    // returned and the field becomes 3.
    public static int incrementPageNumber(MarketListFragment marketListFragment) {
        return marketListFragment.pageNumber++;
    }
}
