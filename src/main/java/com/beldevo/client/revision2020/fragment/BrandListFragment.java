/*
 * Shows a searchable, paged list of brands fetched over HTTP, with a side drawer for choosing a
 * region, an area and a two-level business category, plus two sort toggles. Each filter, sort or
 * search change updates fields and calls refreshLayout.autoRefresh(). The refresh listener then
 * resets pageNo to 1 and calls loadData, while the load-more listener increments pageNo and calls
 * loadData. loadData builds GET query parameters from the shared filter fields. Its callback
 * passes parsed items to brandAdapter, with a flag that is true for page-one results, and then
 * ends the refresh or load-more. The drawer reuses one MenuAdapter, loaded with a different list
 * for each filter, and its picks come back through onFilterSelected tagged with the filter type.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.BaseFragment;
import com.beldevo.client.R;
import app.json.EntityJsonParser;
import com.beldevo.client.network.domain.bean.PinPaiListBean;
import com.beldevo.client.revision2020.activity.PinPaiDetailActivity;
import com.beldevo.client.revision2020.adapter.BrandAdapter;
import com.beldevo.client.revision2020.adapter.MenuAdapter;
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
 * Receives drawer-menu picks as MenuAdapter.FilterSelectListener and list-row taps as
 * BrandAdapter.BrandClickListener. Both adapters are given this fragment as their listener in
 * initViews.
 */
public class BrandListFragment extends BaseFragment implements MenuAdapter.FilterSelectListener, BrandAdapter.BrandClickListener {
    /**
     * Two-level business category table, parsed into categories. Its 13 top-level entries sit at
     * index 0 to 12 with values "0" to "12", so a top-level index equals its value. Every entry
     * after the first has a "Syt" array whose first element has value "0" and whose other values
     * begin with the parent's value, such as 201 to 204 under 2. The first entry has no "Syt", so
     * code may only read "Syt" for a non-zero index.
     */
    private static final String brandCategoryJson = "[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"品牌集合\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"奢侈品集合\",\n" +
            "                \"value\":\"101\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"品牌集合\",\n" +
            "                \"value\":\"102\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"1\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"大卖场\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"超市\",\n" +
            "                \"value\":\"201\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"建材家居\",\n" +
            "                \"value\":\"202\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"家居生活\",\n" +
            "                \"value\":\"203\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"家电|3C数码\",\n" +
            "                \"value\":\"204\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"2\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"百货\",\n" +
            "\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"百货\",\n" +
            "                \"value\":\"301\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"奥特莱斯\",\n" +
            "                \"value\":\"302\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"3\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"个人配饰\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"化妆品\",\n" +
            "                \"value\":\"401\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"钟表\",\n" +
            "                \"value\":\"402\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"眼镜\",\n" +
            "                \"value\":\"403\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"珠宝|饰品\",\n" +
            "                \"value\":\"404\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"鞋包皮具\",\n" +
            "                \"value\":\"405\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"时尚配件\",\n" +
            "                \"value\":\"406\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"4\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"品牌服饰\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"男装\",\n" +
            "                \"value\":\"501\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"女装\",\n" +
            "                \"value\":\"502\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"童装\",\n" +
            "                \"value\":\"503\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"内衣\",\n" +
            "                \"value\":\"504\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"休闲|运动|户外服饰用品\",\n" +
            "                \"value\":\"505\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"母婴服饰\",\n" +
            "                \"value\":\"506\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"快时尚\",\n" +
            "                \"value\":\"507\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"5\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"餐饮美食\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"大型酒楼|美食广场\",\n" +
            "                \"value\":\"601\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"异国美食\",\n" +
            "                \"value\":\"602\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"快餐|熟食\",\n" +
            "                \"value\":\"603\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"甜品|软饮\",\n" +
            "                \"value\":\"604\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"面包糕点\",\n" +
            "                \"value\":\"605\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"休闲餐饮|轻餐|咖啡\",\n" +
            "                \"value\":\"606\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"中餐\",\n" +
            "                \"value\":\"607\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"特色餐饮\",\n" +
            "                \"value\":\"608\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"自助餐\",\n" +
            "                \"value\":\"609\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"食品专卖\",\n" +
            "                \"value\":\"610\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"6\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"休闲娱乐\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"KTV\",\n" +
            "                \"value\":\"701\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"游艺游乐\",\n" +
            "                \"value\":\"702\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"剧院|剧场\",\n" +
            "                \"value\":\"703\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"溜冰场\",\n" +
            "                \"value\":\"704\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"健身|休闲会所\",\n" +
            "                \"value\":\"705\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"酒吧\",\n" +
            "                \"value\":\"706\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"7\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"酒店连锁\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"星级酒店\",\n" +
            "                \"value\":\"801\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"经济型酒店\",\n" +
            "                \"value\":\"802\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"8\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"专业店\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "                \"name\":\"全部\",\n" +
            "                \"value\":\"0\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"培训机构\",\n" +
            "                \"value\":\"901\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"婚庆|摄影\",\n" +
            "                \"value\":\"902\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"生活用品店\",\n" +
            "                \"value\":\"903\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"文具|音响图书\",\n" +
            "                \"value\":\"904\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"汽车用品\",\n" +
            "                \"value\":\"905\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"运动用品\",\n" +
            "                \"value\":\"906\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"个人护理\",\n" +
            "                \"value\":\"907\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"9\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"生活配套\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"美容护理\",\n" +
            "                \"value\":\"1001\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"汽车服务\",\n" +
            "                \"value\":\"1002\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"金融|通信网店\",\n" +
            "                \"value\":\"1003\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"干洗店\",\n" +
            "                \"value\":\"1004\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"便利店\",\n" +
            "                \"value\":\"1005\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"医疗服务机构\",\n" +
            "                \"value\":\"1006\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"10\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"儿童主题\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"儿童游乐\",\n" +
            "                \"value\":\"1101\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"早教机构\",\n" +
            "                \"value\":\"1102\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"儿童摄影\",\n" +
            "                \"value\":\"1103\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"婴童用品\",\n" +
            "                \"value\":\"1104\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"玩具类\",\n" +
            "                \"value\":\"1105\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"11\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"name\":\"其他\",\n" +
            "        \"Syt\":[\n" +
            "{\n" +
            "        \"name\":\"全部\",\n" +
            "        \"value\":\"0\"\n" +
            "    },\n" +
            "            {\n" +
            "                \"name\":\"琴行|画廊|古玩收藏\",\n" +
            "                \"value\":\"1201\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"name\":\"其他\",\n" +
            "                \"value\":\"1202\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"value\":\"12\"\n" +
            "    }\n" +
            "]";

    /**
     * Region labels for filter type 0, 31 entries. Index 0 means no region filter and leaves
     * province empty; any other index sends provinceNames[index] as the Province parameter.
     */
    private static final String[] provinceNames = {"全国", "福建", "山东", "四川", "云南",
            "北京", "江苏", "河北", "台湾", "辽宁", "吉林", "内蒙古",
            "浙江", "西藏", "青海", "澳门", "黑龙江", "安徽",
            "江西", "河南", "湖南", "广西", "上海", "新疆",
            "宁夏", "湖北", "香港", "广东", "甘肃", "天津", "重庆"};

    /**
     * Preset area rows for filter type 1, six entries. Index 0 means no preset range; indexes 1 to
     * 5 are sent as Mianji.
     */
    private static final String[] areaRanges = {"全部", "500㎡以下", "501-1000㎡", "1001-5000㎡", "5001-10000㎡", "10000㎡以上"};

    /**
     * Heading above the drawer list; each of the three filter openers sets it to its own label.
     */
    @ViewInject(R.id.menu_title)
    private TextView menuTitle;
    /**
     * Parsed form of brandCategoryJson, read by onBusinessClick and by the category branches of
     * onFilterSelected. It stays null if parsing in initViews throws.
     */
    private JSONArray categories;

    /**
     * Search input. Its text becomes keyword only on Enter or through the search action, not on
     * each keystroke.
     */
    @ViewInject(R.id.search_content)
    private EditText searchEdit;

    /**
     * Action beside the search box. The text watcher swaps its label and listener between
     * finishing the activity and starting a search.
     */
    @ViewInject(R.id.search_text)
    private TextView searchActionText;

    @ViewInject(R.id.clear_keyword_iv)
    private View clearKeywordView;

    /**
     * Filter header icons. Each is switched between btn_sort_top_press and btn_sort_top_normal to
     * show whether its filter is active.
     */
    @ViewInject(R.id.region_layout_img)
    private ImageView regionImage;
    @ViewInject(R.id.yetai_layout_img)
    private ImageView businessImage;
    @ViewInject(R.id.area_layout_img)
    private ImageView areaImage;

    /**
     * Sort toggles. Each accepted tap selects one of the two and deselects the other, keeping them
     * in step with orderType.
     */
    @ViewInject(R.id.force_layout)
    private LinearLayout forceLayout;
    @ViewInject(R.id.time_layout)
    private LinearLayout timeLayout;

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;

    /**
     * Drives both kinds of load: its refresh listener fetches page one and its load-more listener
     * fetches the next page. Its isRefreshing() also serves as a guard against starting a search
     * or sort while a refresh runs.
     */
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;

    /**
     * Custom area bounds. onAreaConfirmClick is the only reader, and picking a preset area row
     * clears them.
     */
    @ViewInject(R.id.start_edit)
    private EditText startEdit;
    @ViewInject(R.id.end_edit)
    private EditText endEdit;
    /**
     * Holds the custom bounds inputs, made visible only while the area filter is open in the
     * drawer.
     */
    @ViewInject(R.id.area_edit)
    private LinearLayout areaLayout;

    /**
     * List adapter created in initViews. The response handler checks it for null before passing it
     * items.
     */
    private BrandAdapter brandAdapter;
    /**
     * One drawer adapter shared by all four filter types. Its data and selected index are replaced
     * each time a filter list is shown.
     */
    private MenuAdapter menuAdapter;

    /**
     * Page that the next loadData requests. It is reset to 1 on refresh, incremented on load-more
     * and stepped back after a failed load-more.
     */
    private int pageNo = 1;
    /**
     * Search text in effect. A null or empty value leaves the keywords parameter out.
     */
    private String keyword = null;

    /**
     * Filter state. Each id, bound or name is what loadData sends, and each index is the row to
     * re-select when the drawer opens again. A zero id, a zero bound or an empty province turns
     * that filter off, and its parameter is omitted.
     */
    private String province = "";
    private int provinceIndex = 0;
    private int categoryId = 0;
    private int categoryIndex = 0;
    private int subCategoryId = 0;
    private int subCategoryIndex = 0;
    private int areaIndex = 0;
    private int areaMin = 0;
    private int areaMax = 0;
    /**
     * Sent as "orderbytype": 0 while the time sort is selected, 1 while the force sort is selected.
     */
    private int orderType = 0;
    /**
     * True until the first successful response. That response is therefore passed to the adapter
     * as page one even if isRefreshing() is already false.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. ViewUtils.inject then binds the @ViewInject fields and
        // @OnClick methods against this view, and it must run before initViews, which uses those
        // fields.
        View view = inflater.inflate(R.layout.brand_list_layout, null);
        ViewUtils.inject(this, view);

        initViews(view);

        return view;
    }

    /**
     * Public with no caller in this class. If drawerLayout.g(Gravity.END) returns true it calls
     * drawerLayout.f(Gravity.END); otherwise it finishes the host activity through back.
     */
    public void handleBackKey() {
        if (drawerLayout.g(Gravity.END)) {
            drawerLayout.f(Gravity.END);
        } else {
            back(null);
        }
    }

    private void initViews(View view) {
        // Matches the default orderType of 0, so the time sort starts selected and a first tap on
        // it is ignored.
        timeLayout.setSelected(true);
        searchActionText.setText("取消");
        // Initial action for an empty search box. The text watcher replaces this listener whenever
        // the text changes.
        searchActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(null);
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Enter counts only on ACTION_DOWN, so the matching key-up does not trigger a
                // second search. The listener returns true only for that down event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hideKeyboard(searchEdit);

                    keyword = searchEdit.getEditableText().toString();
                    // A search only starts for non-empty text and while refreshLayout.isRefreshing() is
                    // false. An empty Enter still stores an empty keyword, which loadData then
                    // leaves out.
                    if (!TextUtils.isEmpty(keyword) && !refreshLayout.isRefreshing()) {
                        refreshLayout.autoRefresh();
                    }

                    result = true;
                }

                return result;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear button and restores the finish action. keyword is
                // left unchanged, so a previous search stays in effect until a new search or the
                // clear button.
                if (s.length() == 0) {
                    clearKeywordView.setVisibility(View.GONE);

                    searchActionText.setText("取消");
                    searchActionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            back(null);
                        }
                    });
                } else {
                    // Non-empty text shows the clear button and makes the action run the same
                    // steps as Enter.
                    clearKeywordView.setVisibility(View.VISIBLE);

                    searchActionText.setText("搜索");
                    searchActionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(searchEdit);

                            keyword = searchEdit.getEditableText().toString();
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

        // Parsed each time the view is created. A JSONException is only printed.
        try {
            categories = new JSONArray(brandCategoryJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty. Each filter opener fills it through setData with a type tag, and that tag
        // comes back in onFilterSelected.
        menuAdapter = new MenuAdapter(getContext(), new ArrayList<>());
        menuAdapter.setFilterSelectListener(this);

        menuList.setAdapter(menuAdapter);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader((RefreshHeader) new ClassicsHeader(getContext()));

        refreshLayout.setRefreshFooter((RefreshFooter) new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh path always resets pageNo to 1 and re-enables refreshLayout.setEnableLoadMore(true).
                // This undoes the a(false) set in onSuccess after a short page, so that a new
                // filter or keyword starts from the first page again.
                pageNo = 1;
                BrandListFragment.this.refreshLayout.setEnableLoadMore(true);

                loadData();
            }
        });
        // Load-more never resets pageNo or load-more. While no refresh runs, the response handler
        // passes false to the adapter for these pages.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: after page one, the first load-more requests pageNo 2 and the next
                // requests 3. If a load-more fails, onFailure steps pageNo back.
                pageNo++;

                loadData();
            }
        });
        // The brand adapter must exist before the autoRefresh below, because the response handler
        // passes items to it.
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        brandAdapter = new BrandAdapter(getContext(), new ArrayList<>());
        brandAdapter.setBrandClickListener(this);
        contentList.setAdapter(brandAdapter);

        // First load. It goes through the refresh listener, so pageNo is 1 and load-more is
        // enabled.
        refreshLayout.autoRefresh();
    }

    /**
     * Bound to the back button, and also called with null by the cancel action and handleBackKey.
     * The argument is ignored.
     */
    @OnClick({R.id.back_layout})
    public void back(View view) {
        getActivity().finish();
    }

    @OnClick({R.id.drawerContent_layout})
    public void closeDrawer(View view) {
        drawerLayout.f(Gravity.END);
    }

    /**
     * Registering this no-op listener makes menu_list_layout clickable, so taps on it are handled
     * here and do nothing.
     */
    @OnClick({R.id.menu_list_layout})
    public void onIgnoreClick(View view) {

    }

    @OnClick({R.id.clear_keyword_iv})
    public void onClearClick(View view) {
        // Setting empty text fires the text watcher, which hides the clear button and restores the
        // finish action on searchActionText.
        searchEdit.setText("");
        view.setVisibility(View.GONE);

        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // An empty keyword means no search is in effect, so the keyboard is shown for typing.
        // Otherwise the active search is dropped: keyword becomes null and the list reloads
        // without the keywords parameter.
        if (TextUtils.isEmpty(keyword)) {
            showKeyboard(searchEdit);
        } else {
            hideKeyboard(searchEdit);

            keyword = null;
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @OnClick({R.id.area_confirm_btn})
    public void onAreaConfirmClick(View view) {
        // Both bounds must be non-empty. If either is empty the tap does nothing and shows no
        // message.
        if (!TextUtils.isEmpty(startEdit.getEditableText().toString()) && !TextUtils.isEmpty(endEdit.getEditableText().toString())) {
            int min = Integer.parseInt(startEdit.getEditableText().toString());
            int max = Integer.parseInt(endEdit.getEditableText().toString());

            // Example: 100 and 500 pass, and the reload sends Arealow=100 and areaM=500. A pair of
            // 500 and 500 fails max > min and shows the message. areaIndex is set to 0, so a
            // custom range and a preset row are not sent together.
            if (min > 0 && max > min) {
                areaMin = min;
                areaMax = max;
                areaIndex = 0;

                hideKeyboard(searchEdit);
                drawerLayout.f(Gravity.END);
                refreshLayout.autoRefresh();

                // A custom range marks the area filter as active.
                areaImage.setImageResource(R.drawable.btn_sort_top_press);
            } else {
                showMessage("非法输入");
            }
        }
    }

    /**
     * Loads the region list with type tag 0 and re-selects the stored provinceIndex. The custom
     * area inputs are hidden because they belong to the area filter only.
     */
    @OnClick({R.id.region_layout})
    public void onRegionClick(View view) {
        menuTitle.setText("拓展区域");

        areaLayout.setVisibility(View.GONE);
        drawerLayout.e(Gravity.END);

        menuAdapter.setData(Arrays.asList(provinceNames), 0);
        menuAdapter.setSelectedIndex(provinceIndex);
        menuAdapter.f();

        hideKeyboard(searchEdit);
    }

    @OnClick({R.id.yetai_layout})
    public void onBusinessClick(View view) {
        menuTitle.setText("品牌业态");

        areaLayout.setVisibility(View.GONE);
        drawerLayout.e(Gravity.END);

        List<String> labels = new ArrayList<>();
        // Labels follow the order of categories, so drawer row i maps to categories entry i in
        // onFilterSelected.
        for (int index = 0; index < categories.length(); index++) {
            try {
                labels.add(categories.getJSONObject(index).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tag 2 routes the pick to the category branch. categoryIndex re-selects the current
        // top-level row, not the sub-category.
        menuAdapter.setData(labels, 2);
        menuAdapter.setSelectedIndex(categoryIndex);
        menuAdapter.f();

        hideKeyboard(searchEdit);
    }

    @OnClick({R.id.area_layout})
    public void onAreaClick(View view) {
        menuTitle.setText("需求面积");

        // Only the area filter shows the custom bounds, next to the preset rows.
        areaLayout.setVisibility(View.VISIBLE);
        drawerLayout.e(Gravity.END);

        menuAdapter.setData(Arrays.asList(areaRanges), 1);
        menuAdapter.setSelectedIndex(areaIndex);
        menuAdapter.f();

        hideKeyboard(searchEdit);
    }

    @OnClick(R.id.force_layout)
    public void onForceSortClick(View view) {
        // Tapping the sort that is already selected does nothing, and so does tapping while
        // refreshLayout.isRefreshing() holds. This keeps orderType and the two selected states in step.
        if (!view.isSelected() && !refreshLayout.isRefreshing()) {
            view.setSelected(!view.isSelected());
            timeLayout.setSelected(false);

            orderType = 1;
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Mirror of onForceSortClick for orderType 0, with the same two guards.
     */
    @OnClick(R.id.time_layout)
    public void onTimeSortClick(View view) {
        if (!view.isSelected() && !refreshLayout.isRefreshing()) {
            view.setSelected(!view.isSelected());
            forceLayout.setSelected(false);

            orderType = 0;
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Both keyboard helpers need the fragment to be attached, because they get the input method
     * service through getActivity().
     */
    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Builds one GET request from the shared filter fields and handles the response
     * asynchronously. Only the refresh and load-more listeners call it, so pageNo is already set
     * to the page wanted.
     */
    private void loadData() {
        com.lidroid.xutils.HttpUtils http2 = new com.lidroid.xutils.HttpUtils();
        // A cache expiry of 0 stops a cached response from being reused, so repeating the same
        // query fetches fresh data.
        http2.configCurrentHttpCacheExpiry(0);
        http2.configCookieStore(null);

        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        requestParams.addQueryStringParameter("pageNo", "" + pageNo);
        // The page size 15 must match the < 15 check in onSuccess, which decides whether more
        // pages exist.
        requestParams.addQueryStringParameter("pageSize", "" + 15);
        requestParams.addQueryStringParameter("orderbytype", "" + orderType);
        // Only active filters become parameters. Example: category 2 with sub-category 201, preset
        // area row 3 and page 1 sends pageNo=1, pageSize=15, orderbytype=0, byt=2, syt=201 and
        // Mianji=3. It sends no keywords, Province, Arealow or areaM.
        if (!TextUtils.isEmpty(keyword)) {
            requestParams.addQueryStringParameter("keywords", keyword);
        }
        if (!TextUtils.isEmpty(province)) {
            requestParams.addQueryStringParameter("Province", province);
        }
        if (categoryId != 0) {
            requestParams.addQueryStringParameter("byt", "" + categoryId);
        }
        if (subCategoryId != 0) {
            requestParams.addQueryStringParameter("syt", "" + subCategoryId);
        }
        if (areaIndex != 0) {
            requestParams.addQueryStringParameter("Mianji", "" + areaIndex);
        }
        if (areaMin != 0) {
            requestParams.addQueryStringParameter("Arealow", "" + areaMin);
        }
        if (areaMax != 0) {
            requestParams.addQueryStringParameter("areaM", "" + areaMax);
        }

        // Failures and non-zero result codes leave the list as it is, and still end the refresh
        // or load-more in progress.
        http2.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
                "http://newapi.retailnews.example/api/retailnews/L_PinPaiList", requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                        // Only a failed load-more steps pageNo back, so a retry asks for the same
                        // page; a failed refresh leaves pageNo at 1. Example: load-more moves 2 to
                        // 3, the request fails, and pageNo returns to 2.
                        if (!refreshLayout.isRefreshing() && pageNo > 1) {
                            pageNo--;
                        }
                        // Both finish calls run on every path, because the callback does not track
                        // which kind of load started it.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                        try {
                            Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                            JSONObject json = new JSONObject(response.result);
                            // The result code is read from the raw JSON before Gson parsing; only
                            // a code of 0 updates the list.
                            int resultCode = EntityJsonParser.getResultCode(json);

                            if (resultCode == 0) {
                                Gson gson = new Gson();
                                PinPaiListBean bean = gson.fromJson(response.result, PinPaiListBean.class);
                                if (bean == null) {
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                } else {
                                    // Fewer items than the page size means there is nothing more to load
                                    if (bean.getData().size() < 15) {
                                        // Example: a page of 9 items turns load-more off. A full
                                        // page of 15 leaves it on, and an empty next page then
                                        // turns it off. Only onRefresh turns it back on.
                                        refreshLayout.setEnableLoadMore(false);
                                    }

                                    if (brandAdapter != null) {
                                        // The adapter's second argument is true on the first
                                        // response and whenever refreshLayout.isRefreshing() holds at
                                        // response time, and false otherwise. Callers that start a
                                        // reload must keep that distinction, or page-one results
                                        // and later pages get handled the same way.
                                        if (firstLoad || refreshLayout.isRefreshing()) {
                                            // Cleared here so that later load-more responses,
                                            // which arrive while no refresh runs, pass false.
                                            firstLoad = false;
                                            brandAdapter.setData(BrandAdapter.toItems(bean.getData()), true);
                                        } else {
                                            brandAdapter.setData(BrandAdapter.toItems(bean.getData()), false);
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
                            // An exception while parsing or updating is printed, and both
                            // indicators are still ended so they do not keep running after this
                            // response.
                            e.printStackTrace();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    @Override
    public void openBrandDetail(PinPaiListBean.DataBean data) {
        Intent i = new Intent(getActivity(), PinPaiDetailActivity.class);
        // Only the item's id is passed, under the "id" extra.
        i.putExtra("id", data.getId());
        startActivity(i);
    }

    /**
     * filterType: 0 region, 1 area, 2 business category, 3 sub-category of the selected category.
     */
    @Override
    public void onFilterSelected(int index, int filterType) {
        // Region: index 0 maps to the empty string, so picking it while no region is set changes
        // nothing and starts no reload.
        if (filterType == 0) {
            String selectedProvince = "";
            if (index != 0) {
                selectedProvince = provinceNames[index];
            }

            // The reload and the icon update happen only when the region changes;
            // drawerLayout.f(Gravity.END) is called either way.
            if (!province.equals(selectedProvince)) {
                province = selectedProvince;
                this.provinceIndex = index;

                refreshLayout.autoRefresh();

                if (TextUtils.isEmpty(province)) {
                    regionImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    regionImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }

            drawerLayout.f(Gravity.END);
        } else if (filterType == 1) {
            // Assigning 0 to an index that is already 0 has no effect. The branch reloads when
            // the chosen range row differs from areaIndex or a custom range is set.
            if (index == 0) {
                index = 0;
            }
            // Example: with areaIndex 2 and no custom range, picking row 2 again does nothing.
            // Picking row 0 after a custom range of 100 to 500 clears areaMin, areaMax and both
            // inputs, then reloads.
            if (index != areaIndex || areaMin != 0 || areaMax != 0) {
                areaIndex = index;
                areaMin = 0;
                areaMax = 0;
                startEdit.setText("");
                endEdit.setText("");

                refreshLayout.autoRefresh();

                if (areaIndex == 0) {
                    areaImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    areaImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }

            drawerLayout.f(Gravity.END);
        } else if (filterType == 2) {
            try {
                int parentId = 0;
                // Drawer row index maps to categories entry index; index 0 stays 0 without reading
                // its value. Because entry i holds value i, parentId equals index, so row 2 gives
                // 2.
                if (index != 0) {
                    parentId = Integer.parseInt(categories.getJSONObject(index).getString("value"));
                }
                if (parentId != categoryId) {
                    categoryId = parentId;
                    categoryIndex = index;
                    // A new top-level category drops any sub-category, so byt is sent alone until
                    // a sub-category row is picked.
                    subCategoryIndex = subCategoryId = 0;

                    // The first row clears the filter and calls drawerLayout.f. Any other row
                    // reloads with byt alone and, without calling drawerLayout.f, swaps the drawer
                    // list to that category's "Syt" names with tag 3.
                    if (categoryId == 0) {
                        businessImage.setImageResource(R.drawable.btn_sort_top_normal);

                        refreshLayout.autoRefresh();
                        drawerLayout.f(Gravity.END);
                    } else {
                        businessImage.setImageResource(R.drawable.btn_sort_top_press);

                        refreshLayout.autoRefresh();

                        List<String> labels = new ArrayList<>();
                        // Reached only with a non-zero index, since categoryId is non-zero here,
                        // so the entry has a "Syt" array. Labels follow its order, and row 0 is
                        // its value-0 entry.
                        for (int inner = 0; inner < categories.getJSONObject(index).getJSONArray("Syt").length(); inner++) {
                            labels.add(categories.getJSONObject(index).getJSONArray("Syt").getJSONObject(inner).getString("name"));
                        }

                        menuAdapter.setData(labels, 3);
                        menuAdapter.setSelectedIndex(subCategoryIndex);
                        menuAdapter.f();
                    }
                } else {
                    // Re-picking the current category starts no reload but shows its sub-category
                    // list again with the stored subCategoryIndex selected. Re-picking the first
                    // row does nothing.
                    if (categoryId != 0) {
                        List<String> labels = new ArrayList<>();
                        for (int inner = 0; inner < categories.getJSONObject(index).getJSONArray("Syt").length(); inner++) {
                            labels.add(categories.getJSONObject(index).getJSONArray("Syt").getJSONObject(inner).getString("name"));
                        }

                        menuAdapter.setData(labels, 3);
                        menuAdapter.setSelectedIndex(subCategoryIndex);
                        menuAdapter.f();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (filterType == 3) {
            try {
                int subId = 0;
                if (index != 0) {
                    // Looks the row up under categoryIndex, so it depends on a tag-2 pick having
                    // set the category whose sub-category list is shown. Example: categoryIndex 2
                    // and row 1 give subId 201. Row 0 gives 0, which drops syt from the request
                    // but keeps byt.
                    subId = Integer.parseInt(categories.getJSONObject(categoryIndex).getJSONArray("Syt").getJSONObject(index).getString("value"));
                }
                // Reloads only when the sub-category id changes; drawerLayout.f(Gravity.END) is
                // called either way.
                if (subId != subCategoryId) {
                    subCategoryId = subId;
                    subCategoryIndex = index;

                    refreshLayout.autoRefresh();
                }

                drawerLayout.f(Gravity.END);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
