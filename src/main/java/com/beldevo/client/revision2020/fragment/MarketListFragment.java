/*
 * Shows a paged, filterable list of commercial projects fetched over HTTP, with a side drawer of
 * filter menus and an optional city filter taken from the device location. Every filter, search or
 * sort change writes to fields on the fragment and then calls refreshLayout.autoRefresh(). The
 * refresh and load-more listeners set pageNo and call loadProjects, which builds the query from
 * those fields and hands the result to contentAdapter. The drawer's menuList reuses one
 * MenuAdapter for every filter: each opening method loads its own item list with a filter-type
 * code, and onFilterSelected branches on that code. The location client is created in initViews
 * but only started after the permission check in onLocationClick, and each city it reports is
 * offered through LocationTipsFragment.
 */
package com.beldevo.client.revision2020.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.beldevo.client.network.domain.bean.MarketListBean;
import com.beldevo.client.revision2020.activity.MarketDetailActivity;
import com.beldevo.client.revision2020.adapter.MenuAdapter;
import com.beldevo.client.revision2020.adapter.ProjectListAdapter;
import com.qw.soul.permission.SoulPermission;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item listener of contentAdapter, which opens a detail screen, and as the filter
 * listener of menuAdapter, which applies drawer choices.
 */
public class MarketListFragment extends BaseFragment implements ProjectListAdapter.ProjectItemListener, MenuAdapter.FilterSelectListener {
    @ViewInject(R.id.search_content)
    private EditText searchEdit;
    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeywordView;
    @ViewInject(R.id.region_layout_img)
    private ImageView regionImage;
    @ViewInject(R.id.yetai_layout_img)
    private ImageView businessTypeImage;
    @ViewInject(R.id.type_layout_img)
    private ImageView typeImage;
    @ViewInject(R.id.state_layout_img)
    private ImageView stateImage;
    @ViewInject(R.id.force_layout)
    private LinearLayout forceLayout;
    @ViewInject(R.id.time_layout)
    private LinearLayout timeLayout;
    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;
    @ViewInject(R.id.menu_title)
    private TextView titleView;
    @ViewInject(R.id.list_num)
    private TextView listNumView;

    /**
     * Holds the loaded projects and reports item taps back through onItemClick.
     */
    private ProjectListAdapter contentAdapter;
    /**
     * One adapter shared by all drawer menus. Its contents and filter-type code are replaced each
     * time a filter button or a category choice opens a list.
     */
    private MenuAdapter menuAdapter;
    /**
     * 1-based page index sent as pageNo. Each refresh resets it to 1, load-more raises it, and
     * only a failed load-more lowers it again.
     */
    private int pageNo = 1;
    /**
     * Last submitted search text, not the live contents of searchEdit. Null and empty both mean no
     * keywords parameter is sent.
     */
    private String keyword = null;
    /**
     * Province name sent as Province; empty means all provinces. The region menu clears city and a
     * confirmed located city clears province, so neither flow leaves both set.
     */
    private String province = "";
    /**
     * City name sent as city. It is filled only by confirming a located city and cleared by any
     * change of province.
     */
    private String city = "";
    /**
     * Most recent city reported by LocationReceiver, with 市 removed. Once it is set,
     * onLocationClick offers it again instead of locating.
     */
    private String locatedCity = "";
    // 项目类型
    private int typeId = 0;
    /**
     * Menu row of the chosen project type. It is kept apart from typeId because attributeJson
     * values do not follow row order.
     */
    private int typeIndex = 0;
    // 项目状态
    private int openState = 0;
    /**
     * Row in provinceNames, used to reselect the right row when the region menu reopens; 0 means
     * all.
     */
    private int provinceIndex = 0;
    /**
     * Category value sent as byt, where 0 leaves it out. In categoryJson as written, value equals
     * row, but industryIndex is still stored to find the Syt array.
     */
    private int industryId = 0;
    private int industryIndex = 0;
    /**
     * Sub-category value sent as syt, read from the Syt array of the category at industryIndex. It
     * is reset to 0 whenever the category changes.
     */
    private int subTypeId = 0;
    /**
     * Row within that Syt array, used to reselect the row when the sub-category list is shown
     * again.
     */
    private int subTypeIndex = 0;
    // 0时间排序（默认）  1 force_layout 对应的排序
    private int orderType = 0;
    /**
     * Parsed from categoryJson in initViews. Each entry has a name and a value, and every entry
     * except the first also has a Syt array whose first entry is an all row with value 0.
     */
    private JSONArray categoryArray;
    /**
     * Parsed from attributeJson in initViews. AttName supplies the menu label and AttValue
     * supplies typeid.
     */
    private JSONArray attributeArray;
    /**
     * Region menu labels. Row 0 stands for no province filter; the string at any other row is sent
     * verbatim as Province.
     */
    private static final String[] provinceNames = new String[]{"全国", "福建", "山东", "四川", "云南", "北京", "江苏",
            "河北", "台湾", "辽宁", "吉林", "内蒙古", "浙江", "西藏", "青海", "澳门", "黑龙江", "安徽", "江西", "河南",
            "湖南", "广西", "上海", "新疆", "宁夏", "湖北", "香港", "广东", "甘肃", "天津", "重庆"};
    /**
     * Open-state menu labels. The chosen row itself is sent as openstate, so reordering this array
     * changes the values sent.
     */
    private static final String[] statusNames = new String[]{"全部", "已开业", "未开业", "局部开业"};
    /**
     * Category tree that initViews parses into categoryArray. Each sub-category value is the
     * parent value times 100 plus its row, so row 2 under value 2 is 202.
     */
    private static final String categoryJson = "[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n    {\n        \"name\":\"品牌集合\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"奢侈品集合\",\n                \"value\":\"101\"\n            },\n            {\n                \"name\":\"品牌集合\",\n                \"value\":\"102\"\n            }\n        ],\n        \"value\":\"1\"\n    },\n    {\n        \"name\":\"大卖场\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"超市\",\n                \"value\":\"201\"\n            },\n            {\n                \"name\":\"建材家居\",\n                \"value\":\"202\"\n            },\n            {\n                \"name\":\"家居生活\",\n                \"value\":\"203\"\n            },\n            {\n                \"name\":\"家电|3C数码\",\n                \"value\":\"204\"\n            }\n        ],\n        \"value\":\"2\"\n    },\n    {\n        \"name\":\"百货\",\n\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"百货\",\n                \"value\":\"301\"\n            },\n            {\n                \"name\":\"奥特莱斯\",\n                \"value\":\"302\"\n            }\n        ],\n        \"value\":\"3\"\n    },\n    {\n        \"name\":\"个人配饰\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"化妆品\",\n                \"value\":\"401\"\n            },\n            {\n                \"name\":\"钟表\",\n                \"value\":\"402\"\n            },\n            {\n                \"name\":\"眼镜\",\n                \"value\":\"403\"\n            },\n            {\n                \"name\":\"珠宝|饰品\",\n                \"value\":\"404\"\n            },\n            {\n                \"name\":\"鞋包皮具\",\n                \"value\":\"405\"\n            },\n            {\n                \"name\":\"时尚配件\",\n                \"value\":\"406\"\n            }\n        ],\n        \"value\":\"4\"\n    },\n    {\n        \"name\":\"品牌服饰\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"男装\",\n                \"value\":\"501\"\n            },\n            {\n                \"name\":\"女装\",\n                \"value\":\"502\"\n            },\n            {\n                \"name\":\"童装\",\n                \"value\":\"503\"\n            },\n            {\n                \"name\":\"内衣\",\n                \"value\":\"504\"\n            },\n            {\n                \"name\":\"休闲|运动|户外服饰用品\",\n                \"value\":\"505\"\n            },\n            {\n                \"name\":\"母婴服饰\",\n                \"value\":\"506\"\n            },\n            {\n                \"name\":\"快时尚\",\n                \"value\":\"507\"\n            }\n        ],\n        \"value\":\"5\"\n    },\n    {\n        \"name\":\"餐饮美食\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"大型酒楼|美食广场\",\n                \"value\":\"601\"\n            },\n            {\n                \"name\":\"异国美食\",\n                \"value\":\"602\"\n            },\n            {\n                \"name\":\"快餐|熟食\",\n                \"value\":\"603\"\n            },\n            {\n                \"name\":\"甜品|软饮\",\n                \"value\":\"604\"\n            },\n            {\n                \"name\":\"面包糕点\",\n                \"value\":\"605\"\n            },\n            {\n                \"name\":\"休闲餐饮|轻餐|咖啡\",\n                \"value\":\"606\"\n            },\n            {\n                \"name\":\"中餐\",\n                \"value\":\"607\"\n            },\n            {\n                \"name\":\"特色餐饮\",\n                \"value\":\"608\"\n            },\n            {\n                \"name\":\"自助餐\",\n                \"value\":\"609\"\n            },\n            {\n                \"name\":\"食品专卖\",\n                \"value\":\"610\"\n            }\n        ],\n        \"value\":\"6\"\n    },\n    {\n        \"name\":\"休闲娱乐\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"KTV\",\n                \"value\":\"701\"\n            },\n            {\n                \"name\":\"游艺游乐\",\n                \"value\":\"702\"\n            },\n            {\n                \"name\":\"剧院|剧场\",\n                \"value\":\"703\"\n            },\n            {\n                \"name\":\"溜冰场\",\n                \"value\":\"704\"\n            },\n            {\n                \"name\":\"健身|休闲会所\",\n                \"value\":\"705\"\n            },\n            {\n                \"name\":\"酒吧\",\n                \"value\":\"706\"\n            }\n        ],\n        \"value\":\"7\"\n    },\n    {\n        \"name\":\"酒店连锁\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"星级酒店\",\n                \"value\":\"801\"\n            },\n            {\n                \"name\":\"经济型酒店\",\n                \"value\":\"802\"\n            }\n        ],\n        \"value\":\"8\"\n    },\n    {\n        \"name\":\"专业店\",\n        \"Syt\":[\n" +
            "{\n                \"name\":\"全部\",\n                \"value\":\"0\"\n            },\n            {\n                \"name\":\"培训机构\",\n                \"value\":\"901\"\n            },\n            {\n                \"name\":\"婚庆|摄影\",\n                \"value\":\"902\"\n            },\n            {\n                \"name\":\"生活用品店\",\n                \"value\":\"903\"\n            },\n            {\n                \"name\":\"文具|音响图书\",\n                \"value\":\"904\"\n            },\n            {\n                \"name\":\"汽车用品\",\n                \"value\":\"905\"\n            },\n            {\n                \"name\":\"运动用品\",\n                \"value\":\"906\"\n            },\n            {\n                \"name\":\"个人护理\",\n                \"value\":\"907\"\n            }\n        ],\n        \"value\":\"9\"\n    },\n    {\n        \"name\":\"生活配套\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"美容护理\",\n                \"value\":\"1001\"\n            },\n            {\n                \"name\":\"汽车服务\",\n                \"value\":\"1002\"\n            },\n            {\n                \"name\":\"金融|通信网店\",\n                \"value\":\"1003\"\n            },\n            {\n                \"name\":\"干洗店\",\n                \"value\":\"1004\"\n            },\n            {\n                \"name\":\"便利店\",\n                \"value\":\"1005\"\n            },\n            {\n                \"name\":\"医疗服务机构\",\n                \"value\":\"1006\"\n            }\n        ],\n        \"value\":\"10\"\n    },\n    {\n        \"name\":\"儿童主题\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"儿童游乐\",\n                \"value\":\"1101\"\n            },\n            {\n                \"name\":\"早教机构\",\n                \"value\":\"1102\"\n            },\n            {\n                \"name\":\"儿童摄影\",\n                \"value\":\"1103\"\n            },\n            {\n                \"name\":\"婴童用品\",\n                \"value\":\"1104\"\n            },\n            {\n                \"name\":\"玩具类\",\n                \"value\":\"1105\"\n            }\n        ],\n        \"value\":\"11\"\n    },\n    {\n        \"name\":\"其他\",\n        \"Syt\":[\n" +
            "{\n        \"name\":\"全部\",\n        \"value\":\"0\"\n    },\n            {\n                \"name\":\"琴行|画廊|古玩收藏\",\n                \"value\":\"1201\"\n            },\n            {\n                \"name\":\"其他\",\n                \"value\":\"1202\"\n            }\n        ],\n        \"value\":\"12\"\n    }\n" +
            "]";
    /**
     * Project-type list parsed into attributeArray. Its values are not in row order: row 3 carries
     * value 1, which is why typeIndex and typeId are stored separately.
     */
    private static final String attributeJson = "[ {\"AttName\": \"全部\", \"AttValue\": \"0\" }, {\"AttName\": \"城市综合体\", \"AttValue\": \"9\" }, {\"AttName\": \"主题商业\", \"AttValue\": \"10\" }, {\"AttName\": \"购物中心\", \"AttValue\": \"1\" }, {\"AttName\": \"社区商业\", \"AttValue\": \"2\" }, {\"AttName\": \"商业街\", \"AttValue\": \"3\" }, {\"AttName\": \"商业裙楼\", \"AttValue\": \"4\" }, {\"AttName\": \"专业市场\", \"AttValue\": \"5\" }, {\"AttName\": \"其他\", \"AttValue\": \"8\" } ] ";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.market_list_layout, null);
        ViewUtils.inject(this, root);
        initViews(root);

        return root;
    }

    /**
     * Stops the location client when the view is torn down. The null check covers the case where
     * initLocation has not assigned it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Calls drawerLayout.g with Gravity.END. When that returns true it calls drawerLayout.f on the
     * same edge; otherwise it finishes the activity through back(null), which ignores its View
     * argument.
     */
    public void handleBack() {
        if (drawerLayout.g(Gravity.END)) {
            drawerLayout.f(Gravity.END);
        } else {
            back(null);
        }
    }

    /**
     * Wires the listeners, parses the static filter data, builds both lists and then starts the
     * first load. The autoRefresh at the end goes through the refresh listener, so that listener
     * and contentAdapter must be set up before it.
     */
    private void initViews(View view) {
        // Time ordering starts out selected to match orderType 0.
        timeLayout.setSelected(true);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down half of Enter submits. The key-up and every other key return
                // false and pass on to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(searchEdit);
                    // The previous keyword is kept so that clearing the box and pressing Enter
                    // still reloads the unfiltered list. Example: keyword was abc and the box is
                    // now empty; oldKeyword is non-empty, so the list refreshes with no keywords
                    // parameter.
                    String oldKeyword = keyword;
                    keyword = searchEdit.getEditableText().toString();
                    // Enter with an empty keyword triggers a refresh only when a keyword was active
                    // before. A refresh is also skipped while refreshLayout.isRefreshing() is true.
                    if ((!TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(oldKeyword))
                            && !refreshLayout.isRefreshing()) {
                        refreshLayout.autoRefresh();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Only drives the clear button, which is visible while the box holds text and gone when it
        // is empty. Typing does not change keyword or start a search.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    clearKeywordView.setVisibility(View.GONE);
                } else {
                    clearKeywordView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Both strings are constants, so this runs once per view and must finish before any
        // category or type menu opens.
        try {
            categoryArray = new JSONArray(categoryJson);
            attributeArray = new JSONArray(attributeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The drawer menu starts empty; each filter button fills it through setData before showing
        // it.
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuAdapter = new MenuAdapter(getContext(), new ArrayList<String>());
        menuAdapter.setFilterSelectListener(this);
        menuList.setAdapter(menuAdapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setRefreshHeader((RefreshHeader) new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter((RefreshFooter) new ClassicsFooter(getContext()));

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            // Refresh restarts at page 1 and calls refreshLayout.setEnableLoadMore(true) before loading, which
            // undoes the a(false) set when a short page arrived.
            @Override
            public void onRefresh(RefreshLayout layout) {
                pageNo = 1;

                refreshLayout.setEnableLoadMore(true);
                loadProjects();
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // pageNo is incremented before the request. A failed load-more steps it back, an
                // empty one does not.
                pageNo++;

                loadProjects();
            }
        });

        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        // contentAdapter must exist before the autoRefresh below, because onSuccess skips the list
        // update while it is null.
        contentAdapter = new ProjectListAdapter(getContext(), new ArrayList<>());
        contentAdapter.setItemListener(this);
        contentList.setAdapter(contentAdapter);

        // Only configures the location client. Nothing is located until the user taps the location
        // button.
        initLocation();

        // Triggers the first page load through the refresh listener, with no filters and orderType
        // 0.
        refreshLayout.autoRefresh();
    }

    /**
     * Finishes the hosting activity. handleBack also calls it with a null view.
     */
    @OnClick(R.id.product_list_back_iv)
    public void back(View view) {
        getActivity().finish();
    }

    /**
     * Calls drawerLayout.f on the end edge and changes no filter field.
     */
    @OnClick(R.id.clear_filter_tv)
    public void onCloseMenuClick(View view) {
        drawerLayout.f(Gravity.END);
    }

    @OnClick(R.id.search_tv)
    public void onSearchClick(View view) {
    }

    // 位置定位
    @OnClick(R.id.location_layout)
    public void onLocationClick(View view) {
        // Location permissions are checked on every tap. The branch below runs only when all of
        // them are granted, and a denial leaves everything unchanged.
        SoulPermission.getInstance().checkAndRequestPermissions(com.qw.soul.permission.bean.Permissions.build(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS),
                new com.qw.soul.permission.callbcak.CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(com.qw.soul.permission.bean.Permission[] permissionResults) {
                        // A city already found is offered again at once, without starting the
                        // client.
                        if (!TextUtils.isEmpty(locatedCity)) {
                            LocationTipsFragment.newInstance(locatedCity, new LocationTipsFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirming switches from province to city filtering:
                                    // province and its menu row go back to all, the region icon
                                    // returns to normal, and city takes the located name before
                                    // the list reloads.
                                    province = "";
                                    provinceIndex = 0;
                                    regionImage.setImageResource(R.drawable.btn_sort_top_normal);
                                    city = locatedCity;
                                    refreshLayout.autoRefresh();
                                }
                            }).show(getChildFragmentManager(), "");
                            return;
                        }

                        if (locationClient != null) {
                            // Location starts only if GPS or network location is on. Otherwise the
                            // system location settings open with request code 121, and
                            // onActivityResult tries again.
                            if (isLocationEnabled(getContext())) {
                                showToast("开始定位");

                                // 开始定位
                                locationClient.start();
                            } else {
                                showToast("请开启系统定位开关");

                                // 去系统设置页面开启定位服务
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 121);
                            }

                        } else {
                            showToast("定位城市失败");
                        }
                    }

                    @Override
                    public void onPermissionDenied(com.qw.soul.permission.bean.Permission[] permissionResults) {

                    }
                });
    }

    /**
     * Handles the return from the location settings opened with code 121. It checks the providers
     * again and ignores resultCode and data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 121) {
            if (locationClient != null) {
                if (isLocationEnabled(getContext())) {
                    showToast("开始定位");

                    // 开始定位
                    locationClient.start();
                } else {
                    showToast("定位城市失败");
                }
            } else {
                showToast("定位城市失败");
            }
        }
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. Both providers are
     * queried, because | does not short-circuit.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean isLocationEnabled = false;

        LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        boolean isGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        isLocationEnabled = isGpsLocation | isNetWorkProvider;

        return isLocationEnabled;
    }

    // 清除关键字
    @OnClick(R.id.clear_keyword_iv)
    public void onClearKeywordClick(View view) {
        // Clearing the text also fires the TextWatcher, which hides the button; setting GONE here
        // does the same directly.
        searchEdit.setText("");
        view.setVisibility(View.GONE);

        // Focus returns to the box so the user can type a new keyword.
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();

        // With no keyword submitted the list is already unfiltered, so only the keyboard is shown.
        // Otherwise the keyword is dropped and the list reloads, unless a refresh is already
        // running.
        if (TextUtils.isEmpty(keyword)) {
            showKeyboard(searchEdit);
        } else {
            // 隐藏软键盘
            hideKeyboard(searchEdit);

            keyword = null;

            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Asks the input method to show the soft keyboard for view.
     */
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.RESULT_SHOWN);
    }

    /**
     * Hides the soft keyboard attached to the window of view; flags 0 adds no extra conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 地区
    @OnClick(R.id.region_layout)
    public void onRegionClick(View view) {
        // Opens the drawer via drawerLayout.e with the province list under filter-type code 0 and
        // reselects the stored provinceIndex row.
        titleView.setText("地区");

        drawerLayout.e(Gravity.END);
        menuAdapter.setData(Arrays.asList(provinceNames), 0);
        menuAdapter.setSelectedPosition(provinceIndex);
        menuAdapter.refresh();

        // 隐藏软键盘
        hideKeyboard(searchEdit);
    }

    // 品牌业态
    @OnClick(R.id.yetai_layout)
    public void onBusinessTypeClick(View view) {
        titleView.setText("品牌业态");

        drawerLayout.e(Gravity.END);
        // Labels come from the name field of each categoryArray entry; an entry whose name cannot
        // be read is logged and skipped.
        List<String> itemList = new ArrayList<>();
        for (int i = 0; i < categoryArray.length(); i++) {
            try {
                itemList.add(categoryArray.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Code 2 routes the choice to the category branch of onFilterSelected, and industryIndex
        // restores the previous row.
        menuAdapter.setData(itemList, 2);
        menuAdapter.setSelectedPosition(industryIndex);
        menuAdapter.refresh();

        // 隐藏软键盘
        hideKeyboard(searchEdit);
    }

    // 开业状态
    @OnClick(R.id.state_layout)
    public void onOpenStatusClick(View view) {
        titleView.setText("开业状态");

        drawerLayout.e(Gravity.END);
        menuAdapter.setData(Arrays.asList(statusNames), 1);
        // openState serves directly as the row to select, since status values equal their rows.
        menuAdapter.setSelectedPosition(openState);
        menuAdapter.refresh();

        // 隐藏软键盘
        hideKeyboard(searchEdit);
    }

    // 项目类型
    @OnClick(R.id.type_layout)
    public void onProjectTypeClick(View view) {
        titleView.setText("项目类型");

        drawerLayout.e(Gravity.END);
        // Labels come from AttName of each attributeArray entry, in stored order.
        List<String> itemList = new ArrayList<>();
        for (int i = 0; i < attributeArray.length(); i++) {
            try {
                itemList.add(attributeArray.getJSONObject(i).getString("AttName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Code 5 routes the choice to the project-type branch, and typeIndex restores the previous
        // row.
        menuAdapter.setData(itemList, 5);
        menuAdapter.setSelectedPosition(typeIndex);
        menuAdapter.refresh();

        // 隐藏软键盘
        hideKeyboard(searchEdit);
    }

    // force_layout 对应的排序
    @OnClick(R.id.force_layout)
    public void onSortForceClick(View view) {
        // Tapping a sort button that is already selected does nothing. A tap is also ignored while
        // refreshLayout.isRefreshing() is true.
        if (!view.isSelected() && !refreshLayout.isRefreshing()) {
            // This is only reached when view was unselected, so it always selects it. The time
            // button is then deselected so that only one ordering is marked.
            view.setSelected(!view.isSelected());

            timeLayout.setSelected(false);
            // orderType 1 is sent as orderbytype=1 on the refresh below.
            orderType = 1;
            refreshLayout.autoRefresh();
        }
    }

    // 时间排序
    @OnClick(R.id.time_layout)
    public void onSortTimeClick(View view) {
        if (!view.isSelected() && !refreshLayout.isRefreshing()) {
            view.setSelected(!view.isSelected());

            forceLayout.setSelected(false);
            // orderType 0 is the starting ordering and is sent as orderbytype=0.
            orderType = 0;
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Requests page pageNo of the project list with the current filters and merges the answer into
     * contentAdapter. It serves both refresh and load-more; the refreshing state of refreshLayout
     * when the response arrives tells the callbacks which of the two it was.
     */
    private void loadProjects() {
        // A new HttpUtils for every request, with cache expiry set to 0 and the cookie store set
        // to null.
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0L);
        utils.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", "" + pageNo);
        // Page size 15 is the same number onSuccess compares against to detect the last page.
        params.addQueryStringParameter("pageSize", "15");
        params.addQueryStringParameter("orderbytype", "" + orderType);

        // Each filter below is added only when set; empty strings and 0 mean unfiltered. Example:
        // province 福建, industryId 2 and subTypeId 0 send Province=福建 and byt=2 but no syt.
        if (!TextUtils.isEmpty(keyword)) {
            params.addQueryStringParameter("keywords", keyword);
        }

        if (!TextUtils.isEmpty(province)) {
            params.addQueryStringParameter("Province", province);
        }

        if (industryId != 0) {
            params.addQueryStringParameter("byt", "" + industryId);
        }

        if (subTypeId != 0) {
            params.addQueryStringParameter("syt", "" + subTypeId);
        }

        if (openState != 0) {
            params.addQueryStringParameter("openstate", "" + openState);
        }

        if (typeId != 0) {
            params.addQueryStringParameter("typeid", "" + typeId);
        }

        if (!TextUtils.isEmpty(city)) {
            params.addQueryStringParameter("city", city);
        }

        // Sends the parameters as a query string. Every path through both callbacks calls
        // finishRefresh and finishLoadMore, so the indicators stop whatever happens.
        utils.send(HttpRequest.HttpMethod.GET, "http://newapi.storefinder.example/api/storefinder/L_ProjectList",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                            JSONObject responseObject = new JSONObject(responseInfo.result);
                            // The body is parsed twice: once as a JSONObject to read the result
                            // code, then by Gson into MarketListBean. A non-zero code skips the
                            // adapter update and finishes both refreshLayout states as failed.
                            if (EntityJsonParser.getResultCode(responseObject) == 0) {
                                MarketListBean marketListBean = new Gson()
                                        .fromJson(responseInfo.result, MarketListBean.class);

                                // A null bean, which Gson returns for an empty body, stops both
                                // indicators without touching the list.
                                if (marketListBean == null) {
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    return;
                                }

                                // Fewer than 15 rows marks the last page, so load-more is turned
                                // off until the next refresh turns it back on. Example: 9 rows
                                // disables it, while exactly 15 keeps it on even if no further
                                // page exists.
                                if (marketListBean.getData().size() < 15) {
                                    refreshLayout.setEnableLoadMore(false);
                                }

                                if (contentAdapter != null) {
                                    // The first response, or one that arrives while
                                    // refreshLayout.isRefreshing() is true, goes to setData with true. Every
                                    // other response goes with false. Clearing firstLoad here
                                    // means only the very first load takes the true path
                                    // regardless of refreshLayout.isRefreshing().
                                    if (firstLoad || refreshLayout.isRefreshing()) {
                                        firstLoad = false;
                                        contentAdapter.setData(ProjectListAdapter.toItemList(marketListBean.getData()), true);
                                    } else {
                                        contentAdapter.setData(ProjectListAdapter.toItemList(marketListBean.getData()), false);
                                    }
                                }

                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or updating is logged and both
                            // indicators stop. The list keeps its old rows, and pageNo is not
                            // stepped back.
                            e.printStackTrace();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Only a failed load-more is rolled back. Example: page 3 fails, pageNo
                        // drops to 2, and the next load-more asks for 3 again. A failed refresh
                        // leaves pageNo at 1.
                        if (!refreshLayout.isRefreshing() && pageNo > 1) {
                            pageNo--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    @Override
    public void onItemClick(MarketListBean.DataBean item) {
        // Opens MarketDetailActivity with the tapped project's id under the extra key id.
        Intent intent = new Intent(getContext(), MarketDetailActivity.class);
        intent.putExtra("id", item.getId());
        startActivity(intent);
    }

    /**
     * Starts true so the first successful response goes to setData with true; onSuccess clears it.
     * It is declared here but read in the callback above, which Java fields allow.
     */
    private boolean firstLoad = true;

    /**
     * Applies a drawer choice according to filterType, the code passed to menuAdapter.setData when
     * the current list was shown: 0 region, 1 open state, 2 category, 3 sub-category, 5 project
     * type. Each branch reloads only when the value actually changes. Branches 0, 1, 3 and 5 call
     * drawerLayout.f; the category branch calls it only when switching back to all.
     */
    @Override
    public void onFilterSelected(int selectedPosition, int filterType) {
        if (filterType == 0) {
            // Row 0 maps to an empty province. Example: row 1 gives 福建; if province was empty the
            // two differ, so city is cleared and the list reloads.
            String newProvince = "";
            if (selectedPosition != 0) {
                newProvince = provinceNames[selectedPosition];
            }
            if (!province.equals(newProvince)) {
                // 重置
                city = "";
                province = newProvince;
                provinceIndex = selectedPosition;

                refreshLayout.autoRefresh();

                // The region icon shows the pressed image whenever a province filter is active.
                if (TextUtils.isEmpty(province)) {
                    regionImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    regionImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }

            drawerLayout.f(Gravity.END);
        } else if (filterType == 1) {
            // Status rows are used as values, so row 2 sends openstate=2 and row 0 removes the
            // filter.
            int newOpenStatus = selectedPosition;
            if (selectedPosition == 0) {
                newOpenStatus = 0;
            }
            if (newOpenStatus != openState) {
                openState = newOpenStatus;

                refreshLayout.autoRefresh();

                if (openState == 0) {
                    stateImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    stateImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }

            drawerLayout.f(Gravity.END);
        } else if (filterType == 2) {
            try {
                // Row 0 means all categories; any other row is turned into the number in its value
                // string.
                int newIndustryId = 0;
                if (selectedPosition != 0) {
                    newIndustryId = Integer.parseInt(categoryArray.getJSONObject(selectedPosition)
                            .getString("value"));
                }
                if (newIndustryId != industryId) {
                    industryId = newIndustryId;
                    industryIndex = selectedPosition;
                    // A new category invalidates the sub-category, so both sub-category fields go
                    // back to all.
                    subTypeId = 0;
                    subTypeIndex = 0;

                    // Switching back to all reloads, calls drawerLayout.f and returns, since there
                    // is no Syt list to show.
                    if (industryId == 0) {
                        businessTypeImage.setImageResource(R.drawable.btn_sort_top_normal);

                        refreshLayout.autoRefresh();
                        drawerLayout.f(Gravity.END);
                        return;
                    } else {
                        // A real category reloads at once with byt set and no syt. The drawer then
                        // moves on to the sub-category list so the user can narrow the choice
                        // further.
                        businessTypeImage.setImageResource(R.drawable.btn_sort_top_press);

                        refreshLayout.autoRefresh();
                    }

                    // The drawer content is swapped for this category's Syt names under code 3,
                    // with the all row preselected because subTypeIndex was just reset.
                    List<String> itemList = new ArrayList<>();
                    for (int i = 0; i < categoryArray.getJSONObject(selectedPosition)
                            .getJSONArray("Syt").length(); i++) {
                        itemList.add(categoryArray.getJSONObject(selectedPosition).getJSONArray("Syt")
                                .getJSONObject(i).getString("name"));
                    }

                    menuAdapter.setData(itemList, 3);
                    menuAdapter.setSelectedPosition(subTypeIndex);
                    menuAdapter.refresh();
                } else {
                    // Choosing the same non-zero category again reopens its Syt list at the stored
                    // subTypeIndex without reloading. Choosing all again does nothing.
                    if (industryId != 0) {
                        List<String> itemList = new ArrayList<>();
                        for (int i = 0; i < categoryArray.getJSONObject(selectedPosition)
                                .getJSONArray("Syt").length(); i++) {
                            itemList.add(categoryArray.getJSONObject(selectedPosition).getJSONArray("Syt")
                                    .getJSONObject(i).getString("name"));
                        }

                        menuAdapter.setData(itemList, 3);
                        menuAdapter.setSelectedPosition(subTypeIndex);
                        menuAdapter.refresh();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (filterType == 3) {
            try {
                int newSubTypeId = 0;
                // Sub-category values are looked up in the Syt array of the category at
                // industryIndex, the row stored when code 3 was shown. Example: industryIndex 2
                // and row 1 read 201, so syt=201 is sent.
                if (selectedPosition != 0) {
                    newSubTypeId = Integer.parseInt(categoryArray.getJSONObject(industryIndex)
                            .getJSONArray("Syt").getJSONObject(selectedPosition).getString("value"));
                }
                if (newSubTypeId != subTypeId) {
                    subTypeId = newSubTypeId;
                    subTypeIndex = selectedPosition;

                    refreshLayout.autoRefresh();
                }

                drawerLayout.f(Gravity.END);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (filterType == 5) {
            try {
                int newTypId = 0;
                if (selectedPosition != 0) {
                    // Example: row 3 reads AttValue 1, giving typeId 1 and typeIndex 3; row 0
                    // resets both to 0.
                    newTypId = Integer.parseInt(attributeArray.getJSONObject(selectedPosition)
                            .getString("AttValue"));
                }
                if (newTypId != typeId) {
                    typeId = newTypId;
                    typeIndex = selectedPosition;

                    refreshLayout.autoRefresh();

                    // The type icon shows the pressed image whenever typeid is being sent.
                    if (typeId == 0) {
                        typeImage.setImageResource(R.drawable.btn_sort_top_normal);
                    } else {
                        typeImage.setImageResource(R.drawable.btn_sort_top_press);
                    }
                }

                drawerLayout.f(Gravity.END);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in initLocation and started only from onLocationClick or onActivityResult. It is
     * stopped after each received location and in onDestroyView.
     */
    private LocationClient locationClient = null;

    /**
     * One listener instance, registered once with the client in initLocation.
     */
    private LocationReceiver locationListener = new LocationReceiver();

    /**
     * Builds and configures the location client without starting it. The options ask for high
     * accuracy, gcj02 coordinates, address and description results and a 1000 ms scan span, while
     * LocationReceiver stops the client inside the first callback after each start.
     */
    private void initLocation() {
        locationClient = new LocationClient(getActivity()); // 声明LocationClient类
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置返回的定位结果坐标系
        option.setCoorType("gcj02");
        // 设置发起连续定位请求的间隔（毫秒）
        option.setScanSpan(1000);
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationDescribe(true);
        // 不需要设备方向
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(true);
        // 设置stop的时候不杀死定位SDK所在的进程
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        // 需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIsNeedLocationPoiList(true);
        // 设置是否收集CRASH信息
        option.SetIgnoreCacheException(false);
        // 开启Gps定位
        option.setOpenGps(true);
        // 不需要海拔信息
        option.setIsNeedAltitude(false);
        // 开启位置变化自动回调
        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000, 1, 1);
        // The options take effect only once they are handed to the client here, before any start.
        locationClient.setLocOption(option);
    }

    /**
     * 实现定位回调监听
     */
    private class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // An empty city counts as a failed location; the client is still stopped below.
            if (TextUtils.isEmpty(location.getCity())) {
                showToast("定位城市失败");
            } else {
                // Every 市 character is removed before the name is stored and later sent as city.
                final String cityName = location.getCity().replaceAll("市", "");
                // Stored before the dialog, so a later location tap can offer it without locating
                // again even if this dialog is dismissed.
                locatedCity = cityName;
                // Confirming does the same reset as in onLocationClick: province and its row go
                // back to all, the region icon returns to normal, city takes this name, and the
                // list reloads.
                LocationTipsFragment.newInstance(cityName, new LocationTipsFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        province = "";
                        provinceIndex = 0;
                        regionImage.setImageResource(R.drawable.btn_sort_top_normal);
                        city = cityName;
                        refreshLayout.autoRefresh();
                    }
                }).show(getChildFragmentManager(), "");
            }

            // Stopping here ends the continuous requests after one callback per start.
            if (locationClient != null) {
                locationClient.stop();
            }
        }
    }
}
