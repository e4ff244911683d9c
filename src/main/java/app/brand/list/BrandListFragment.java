/*
 * Shows a paged, filterable list of brands and lets the user search it, sort it and open a brand's
 * detail screen. onCreateView binds the views and click handlers with xUtils, then initViews wires
 * the search box, the end-side filter drawer and a SmartRefreshLayout whose refresh and load-more
 * listeners set pageNo and call requestBrandList. requestBrandList turns the current keyword,
 * sort, region, business-type and area fields into the query of one GET request, and its callback
 * replaces or appends the adapter's rows. Every filter menu reuses one MenuAdapter, and
 * onItemSelected tells the menus apart by the type number given to setItems. Filter changes go
 * through refreshForFilter, and a request counter drops the answers to any request but the newest.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.json.EntityJsonParser;
import app.ui.adapter.BrandAdapter;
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
import com.beldevo.client.network.domain.bean.PinPaiListBean;
import com.beldevo.client.revision2020.activity.PinPaiDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click target of BrandAdapter rows and the selection listener of the filter
 * MenuAdapter; the public static accessors below are how the anonymous listeners and request
 * callbacks reach its private state.
 */
@SuppressLint("WrongConstant")
public class BrandListFragment extends BaseFragment implements BrandAdapter.BrandClickListener, MenuAdapter.OnItemSelectedListener {

    /**
     * Region choices for the region menu. Position 0 stands for no region filter and becomes an
     * empty province, while any other entry is sent unchanged as the Province query parameter;
     * provinceIndex keeps the chosen position so the menu can reselect it.
     */
    private static final String[] PROVINCES = new String[] {"全国", "福建", "山东", "四川", "云南", "北京", "江苏", "河北", "台湾", "辽宁", "吉林", "内蒙古", "浙江", "西藏", "青海", "澳门", "黑龙江", "安徽", "江西", "河南", "湖南", "广西", "上海", "新疆", "宁夏", "湖北", "香港", "广东", "甘肃", "天津", "重庆", "山西"};

    /**
     * Preset area ranges for the area menu. Only the chosen index is sent, as the Mianji
     * parameter, and index 0 sends nothing; picking any entry also clears a custom range typed
     * into startEdit and endEdit.
     */
    private static final String[] AREA_RANGES = new String[] {"全部", "500㎡以下", "501-1000㎡", "1001-5000㎡", "5001-10000㎡", "10000㎡以上"};

    /**
     * Heading of the filter drawer, rewritten by each menu-opening handler to name the menu on
     * show.
     */
    @ViewInject(R.id.menu_title)
    private TextView menuTitle;
    /**
     * Its text becomes the keyword only on Enter or the search button; typing alone changes the
     * buttons, not the filter.
     */
    @ViewInject(R.id.search_content)
    private EditText searchEdit;
    /**
     * Labelled 取消 and bound to back while the search box is empty, then switched to 搜索 with a
     * search action as soon as the box holds text.
     */
    @ViewInject(R.id.search_text)
    private TextView searchButton;
    /**
     * Visible only while the search box has text; a tap runs onClearKeywordClick.
     */
    @ViewInject(R.id.clear_keyword_iv)
    private View clearButton;
    /**
     * The region, business-type and area icons switch between btn_sort_top_normal and
     * btn_sort_top_press to mark whether that filter is active.
     */
    @ViewInject(R.id.region_layout_img)
    private ImageView regionImage;
    @ViewInject(R.id.yetai_layout_img)
    private ImageView businessTypeImage;
    @ViewInject(R.id.area_layout_img)
    private ImageView areaImage;
    /**
     * forceLayout and timeLayout form a two-way sort toggle: exactly one is selected, timeLayout
     * at start, and the selected one decides sortType.
     */
    @ViewInject(R.id.force_layout)
    private LinearLayout forceLayout;
    @ViewInject(R.id.time_layout)
    private LinearLayout timeLayout;
    /**
     * The one drawer that hosts every filter menu; it is opened and closed on the end edge.
     */
    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    /**
     * Drives all loading: autoRefresh leads to onRefresh, a pull-up leads to onLoadMore, and both
     * end in requestBrandList.
     */
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;
    /**
     * Custom area bounds as typed; read only in onAreaConfirmClick and emptied when a preset area
     * is chosen.
     */
    @ViewInject(R.id.start_edit)
    private EditText startEdit;
    @ViewInject(R.id.end_edit)
    private EditText endEdit;
    /**
     * Holds startEdit and endEdit for a custom area range; shown only while the area menu is open.
     */
    @ViewInject(R.id.area_edit)
    private LinearLayout areaLayout;

    /**
     * Holds the brand rows; each successful answer either replaces them or is appended, as decided
     * in onSuccess.
     */
    private BrandAdapter contentAdapter;
    /**
     * Shared by the region, area, business-type and sub-category menus; setItems is given the type
     * that comes back to onItemSelected.
     */
    private MenuAdapter menuAdapter;
    /**
     * One-based page requested next: onRefresh and refreshForFilter set it to 1, onLoadMore raises
     * it before requesting, and a failed load-more lowers it again.
     */
    private int pageNo = 1;
    /**
     * Search text sent as keywords; null or empty means no keyword filter.
     */
    private String keyword = null;
    /**
     * Empty means no region filter; otherwise it holds a PROVINCES entry.
     */
    private String province = "";
    private int provinceIndex = 0;
    /**
     * Parsed from CATEGORY_JSON in initViews; positions in the business-type and sub-category
     * menus are direct indexes into this array and into its Syt arrays.
     */
    private JSONArray brandCategories;
    /**
     * brandValue and categoryValue hold the value fields of the chosen business type and
     * sub-category, sent as byt and syt when non-zero; the matching positions let the menus
     * reselect them and let a type 3 choice find the Syt array of the current business type.
     */
    private int brandValue = 0;
    private int brandPosition = 0;
    private int categoryValue = 0;
    private int categoryPosition = 0;
    /**
     * areaIndex is a preset range from AREA_RANGES, while areaLow and areaHigh hold a custom
     * range; onAreaConfirmClick and onItemSelected keep only one of the two in use at a time.
     */
    private int areaIndex = 0;
    private int areaLow = 0;
    private int areaHigh = 0;
    /**
     * 0 for the time sort, 1 for the force sort; always sent as orderbytype.
     */
    private int sortType = 0;
    /**
     * True while the next successful answer must replace the list instead of appending; it starts
     * true for the first load and refreshForFilter sets it again.
     */
    private boolean resetPending = true;
    // Counts the list requests sent; the callbacks compare it with their own number.
    private int latestRequest = 0;

    /**
     * A JSON array of business types, each with a name and a string value; each entry after the
     * first has a Syt array of sub-categories whose first item has value 0. Example: position 2
     * has value 2, and position 1 of its Syt has value 201. The first entry has no Syt, so
     * onItemSelected handles position 0 before reading that key.
     */
    private static final String CATEGORY_JSON = "[\n" +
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
     * Returns the page number from before the increase while pageNo moves on; for pageNo 1 it
     * returns 1 and leaves 2.
     */
    public static int incrementPageNo(BrandListFragment instance) {
        int i = instance.pageNo;
        instance.pageNo = i + 1;
        return i;
    }

    /**
     * Sends a list request with the fragment's current filters and page.
     */
    public static void refreshData(BrandListFragment instance) {
        instance.requestBrandList();
    }

    public static BrandAdapter getContentAdapter(BrandListFragment instance) {
        return instance.contentAdapter;
    }

    /**
     * Read by onSuccess to choose between replacing and appending.
     */
    public static boolean isResetPending(BrandListFragment instance) {
        return instance.resetPending;
    }

    /**
     * Stores the flag and returns the same value.
     */
    public static boolean setResetPending(BrandListFragment instance, boolean z) {
        instance.resetPending = z;
        return z;
    }

    /**
     * Flag 2 is InputMethodManager.SHOW_FORCED, so the keyboard opens for view even without an
     * explicit request from the user.
     */
    @Override
    public void showKeyboard(View view) {
        ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 2);
    }

    /**
     * Must run after ViewUtils.inject, since it uses the injected fields; it ends with
     * autoRefresh, which triggers onRefresh and so the first page request.
     */
    private void initViews(View view) {
        this.timeLayout.setSelected(true);
        // The box starts empty, so the button starts as a cancel that leaves the screen; the
        // TextWatcher below swaps it as text comes and goes.
        this.searchButton.setText("取消");
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrandListFragment.this.back(null);
            }
        });
        this.searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on the down event of the Enter key (key code 66, action 0), so one
                // press searches once; any other key falls through to default handling.
                if (keyCode != 66 || event.getAction() != 0) {
                    return false;
                }
                BrandListFragment.this.hideKeyboard(BrandListFragment.this.searchEdit);
                BrandListFragment.setKeywordValue(BrandListFragment.this, BrandListFragment.this.searchEdit.getEditableText().toString());
                // An empty keyword or a refresh already running stops here, but the key is still
                // consumed.
                if (TextUtils.isEmpty(BrandListFragment.getKeyword(BrandListFragment.this)) || BrandListFragment.getRefreshLayout(BrandListFragment.this).isRefreshing()) {
                    return true;
                }
                // The refresh runs onRefresh, which requests page 1 with the new keyword.
                BrandListFragment.getRefreshLayout(BrandListFragment.this).autoRefresh();
                return true;
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every text change rebuilds the button's listener: an empty box gives a cancel
                // button that finishes the activity, and any text gives a search button. Clearing
                // through setText("") lands here too and hides the clear button.
                if (charSequence.length() == 0) {
                    BrandListFragment.getClearButton(BrandListFragment.this).setVisibility(View.GONE);
                    BrandListFragment.getSearchButton(BrandListFragment.this).setText("取消");
                    BrandListFragment.getSearchButton(BrandListFragment.this).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BrandListFragment.this.back(null);
                        }
                    });
                    return;
                }
                BrandListFragment.getClearButton(BrandListFragment.this).setVisibility(View.VISIBLE);
                BrandListFragment.getSearchButton(BrandListFragment.this).setText("搜索");
                BrandListFragment.getSearchButton(BrandListFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrandListFragment.this.hideKeyboard(BrandListFragment.this.searchEdit);
                        // Same steps as pressing Enter: the box text becomes the keyword, and a
                        // refresh starts unless the keyword is empty or one is already running.
                        BrandListFragment.setKeywordValue(BrandListFragment.this, BrandListFragment.this.searchEdit.getEditableText().toString());
                        if (TextUtils.isEmpty(BrandListFragment.getKeyword(BrandListFragment.this)) || BrandListFragment.getRefreshLayout(BrandListFragment.this).isRefreshing()) {
                            return;
                        }
                        BrandListFragment.getRefreshLayout(BrandListFragment.this).autoRefresh();
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        try {
            // CATEGORY_JSON is a constant, so this builds the same tree each time the view is
            // created.
            this.brandCategories = new JSONArray(CATEGORY_JSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.menuList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // Both adapters start empty; the menu's items are set each time a drawer opens.
        this.menuAdapter = new MenuAdapter(this.getActivity(), new ArrayList());
        this.menuAdapter.setOnItemSelectedListener(this);
        this.menuList.setAdapter(this.menuAdapter);
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setRefreshHeader(new ClassicsHeader(this.getActivity()));
        this.refreshLayout.setRefreshFooter(new ClassicsFooter(this.getActivity()));
        // A refresh always restarts at page 1 and re-enables load-more, which a short page may
        // have switched off.
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                BrandListFragment.setPageNo(BrandListFragment.this, 1);
                BrandListFragment.getRefreshLayout(BrandListFragment.this).setEnableLoadMore(true);
                BrandListFragment.refreshData(BrandListFragment.this);
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is increased before the request; a network failure gives it
                // back, so the next load-more asks for the same page again.
                BrandListFragment.incrementPageNo(BrandListFragment.this);
                BrandListFragment.refreshData(BrandListFragment.this);
            }
        });
        this.contentList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.contentAdapter = new BrandAdapter(this.getActivity(), new ArrayList());
        this.contentAdapter.setClickListener(this);
        this.contentList.setAdapter(this.contentAdapter);
        // Starts the first load through the refresh listener, with pageNo 1 and resetPending still
        // true.
        this.refreshLayout.autoRefresh();
    }

    /**
     * Builds one GET request from the current fields, leaving out zero or empty filters. Example:
     * pageNo 2, sortType 1, province 福建 and nothing else gives pageNo=2, pageSize=15,
     * orderbytype=1 and Province=福建.
     */
    private void requestBrandList() {
        // Each call makes its own HttpUtils with a zero cache expiry and a null cookie store.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageNo", this.pageNo + "");
        // The page size of 15 is also the threshold in onSuccess: fewer rows than this marks the
        // last page.
        params.addQueryStringParameter("pageSize", "15");
        params.addQueryStringParameter("orderbytype", this.sortType + "");
        if (!TextUtils.isEmpty(this.keyword)) {
            params.addQueryStringParameter("keywords", this.keyword);
        }
        if (!TextUtils.isEmpty(this.province)) {
            params.addQueryStringParameter("Province", this.province);
        }
        if (this.brandValue != 0) {
            params.addQueryStringParameter("byt", this.brandValue + "");
        }
        if (this.categoryValue != 0) {
            params.addQueryStringParameter("syt", this.categoryValue + "");
        }
        // A preset range index and a custom range are never set together, so either Mianji or the
        // Arealow and areaM pair is sent.
        if (this.areaIndex != 0) {
            params.addQueryStringParameter("Mianji", this.areaIndex + "");
        }
        if (this.areaLow != 0) {
            params.addQueryStringParameter("Arealow", this.areaLow + "");
        }
        if (this.areaHigh != 0) {
            params.addQueryStringParameter("areaM", this.areaHigh + "");
        }
        // Only the latest request's answer is shown; refreshForFilter may send one while another runs.
        final int request = ++this.latestRequest;
        // Every path of both callbacks that passes the request check ends with finishRefresh and
        // finishLoadMore.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://newapi.brandapp.example/api/catalog/L_PinPaiList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An answer to a superseded request leaves the list and the animations to the
                // newer request's callback.
                if (request != latestRequest) {
                    return;
                }
                try {
                    Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                    // Only a result code of 0 touches the list. Any other code, a parse error or
                    // an exception still ends the refresh and load-more animations.
                    if (EntityJsonParser.getResultCode(new JSONObject(responseInfo.result)) == 0) {
                        // The same body is then mapped onto PinPaiListBean with Gson.
                        PinPaiListBean pinPaiListBean = new Gson().fromJson(responseInfo.result, PinPaiListBean.class);
                        // A null bean ends the animations without touching the list.
                        if (pinPaiListBean == null) {
                            BrandListFragment.getRefreshLayout(BrandListFragment.this).finishRefresh();
                            BrandListFragment.getRefreshLayout(BrandListFragment.this).finishLoadMore();
                            return;
                        }
                        // A short page means no more data: with 15 requested and 9 returned,
                        // load-more is switched off until the next refresh turns it back on.
                        if (pinPaiListBean.getData().size() < 15) {
                            BrandListFragment.getRefreshLayout(BrandListFragment.this).setEnableLoadMore(false);
                        }
                        if (BrandListFragment.getContentAdapter(BrandListFragment.this) != null) {
                            // The first load and any pull-to-refresh replace the list; other loads append to it
                            if (BrandListFragment.isResetPending(BrandListFragment.this) || BrandListFragment.getRefreshLayout(BrandListFragment.this).isRefreshing()) {
                                // Clearing the flag here lets later load-more answers append
                                // again.
                                BrandListFragment.setResetPending(BrandListFragment.this, false);
                                BrandListFragment.getContentAdapter(BrandListFragment.this).updateItems(BrandAdapter.toBrandItems(pinPaiListBean.getData()), true);
                            } else {
                                BrandListFragment.getContentAdapter(BrandListFragment.this).updateItems(BrandAdapter.toBrandItems(pinPaiListBean.getData()), false);
                            }
                        }
                        BrandListFragment.getRefreshLayout(BrandListFragment.this).finishRefresh();
                        BrandListFragment.getRefreshLayout(BrandListFragment.this).finishLoadMore();
                    } else {
                        BrandListFragment.getRefreshLayout(BrandListFragment.this).finishRefresh();
                        BrandListFragment.getRefreshLayout(BrandListFragment.this).finishLoadMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BrandListFragment.getRefreshLayout(BrandListFragment.this).finishRefresh();
                    BrandListFragment.getRefreshLayout(BrandListFragment.this).finishLoadMore();
                }
            }

            // A network failure ends the refresh or load-more animation, and a failed load-more
            // gives its page number back.
            @Override
            public void onFailure(HttpException e, String s) {
                // Failures of superseded requests are ignored for the same reason as in onSuccess.
                if (request != latestRequest) {
                    return;
                }
                // During a refresh pageNo is already 1; otherwise this was a load-more, so pageNo
                // 3 goes back to 2. A request from refreshForFilter has pageNo 1 and is left alone
                // by the pageNo > 1 guard.
                if (!refreshLayout.isRefreshing() && pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public static EditText getSearchEdit(BrandListFragment instance) {
        return instance.searchEdit;
    }

    /**
     * Read by the search listeners right after setKeywordValue to decide whether to refresh.
     */
    public static String getKeyword(BrandListFragment instance) {
        return instance.keyword;
    }

    /**
     * Stores the keyword and returns it.
     */
    public static String setKeywordValue(BrandListFragment instance, String str) {
        instance.keyword = str;
        return str;
    }

    /**
     * Used by the listeners to check isRefreshing and to start or end loading.
     */
    public static SmartRefreshLayout getRefreshLayout(BrandListFragment instance) {
        return instance.refreshLayout;
    }

    public static View getClearButton(BrandListFragment instance) {
        return instance.clearButton;
    }

    public static TextView getSearchButton(BrandListFragment instance) {
        return instance.searchButton;
    }

    /**
     * Stores the page number and returns it; onRefresh uses it to restart at 1.
     */
    public static int setPageNo(BrandListFragment instance, int i) {
        instance.pageNo = i;
        return i;
    }

    /**
     * Bound to the back view and also called directly by the cancel button and handleBackPressed;
     * it finishes the hosting activity.
     */
    @OnClick({R.id.back})
    public void back(View view) {
        this.getActivity().finish();
    }

    /**
     * Ignored when this sort is already active or a refresh is running; otherwise it selects the
     * force sort, deselects the time sort and reloads from page 1 through the refresh listener.
     */
    @OnClick({R.id.force_layout})
    public void onForceSortClick(View view) {
        if (view.isSelected() || this.refreshLayout.isRefreshing()) {
            return;
        }
        // The view was not selected when this line is reached, so it always ends up selected.
        view.setSelected(!view.isSelected());
        this.timeLayout.setSelected(false);
        this.sortType = 1;
        this.refreshLayout.autoRefresh();
    }

    @OnClick({R.id.region_layout})
    public void onRegionClick(View v) {
        // Each menu opener sets the title, shows or hides the custom-area inputs, opens the
        // drawer, loads the adapter with its items and type, and reselects the stored position.
        this.menuTitle.setText("拓展区域");
        this.areaLayout.setVisibility(View.GONE);
        // 8388613 is Gravity.END; all filter menus share one end-side drawer and one adapter. The
        // second argument to setItems is the type that onItemSelected later receives.
        this.drawerLayout.openDrawer(8388613);
        this.menuAdapter.setItems(Arrays.asList(PROVINCES), 0);
        // provinceIndex starts at 0, the no-filter entry.
        this.menuAdapter.setSelectedPosition(this.provinceIndex);
        this.menuAdapter.notifyDataSetChanged();
        // The search box may still hold focus, so its keyboard is hidden.
        this.hideKeyboard(this.searchEdit);
    }

    @OnClick({R.id.yetai_layout})
    public void onBusinessTypeClick(View v) {
        this.menuTitle.setText("品牌业态");
        this.areaLayout.setVisibility(View.GONE);
        this.drawerLayout.openDrawer(8388613);
        List<String> list = new ArrayList<>();
        // Collects the name of each business type in array order, so a menu position equals the
        // index into brandCategories.
        for (int i = 0; i < this.brandCategories.length(); i = i + 1) {
            try {
                list.add(this.brandCategories.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Type 2 makes onItemSelected treat the choice as a business type.
        this.menuAdapter.setItems(list, 2);
        this.menuAdapter.setSelectedPosition(this.brandPosition);
        this.menuAdapter.notifyDataSetChanged();
        this.hideKeyboard(this.searchEdit);
    }

    @OnClick({R.id.area_layout})
    public void onAreaFilterClick(View v) {
        this.menuTitle.setText("需求面积");
        // Only the area menu shows the custom start and end inputs.
        this.areaLayout.setVisibility(View.VISIBLE);
        this.drawerLayout.openDrawer(8388613);
        this.menuAdapter.setItems(Arrays.asList(AREA_RANGES), 1);
        this.menuAdapter.setSelectedPosition(this.areaIndex);
        this.menuAdapter.notifyDataSetChanged();
        this.hideKeyboard(this.searchEdit);
    }

    @OnClick({R.id.menu_list_layout})
    public void onHeaderClick(View v) {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without a parent; inject must come before initViews because initViews reads the
        // injected views, and the @OnClick handlers are bound by the same call.
        View inflate = layoutInflater.inflate(R.layout.brand_list_layout, null);
        ViewUtils.inject(this, inflate);
        this.initViews(inflate);
        return inflate;
    }

    @OnClick({R.id.clear_keyword_iv})
    public void onClearKeywordClick(View v) {
        // setText("") also fires onTextChanged, which turns the search button back into cancel.
        this.searchEdit.setText("");
        v.setVisibility(View.GONE);
        this.searchEdit.setFocusable(true);
        this.searchEdit.setFocusableInTouchMode(true);
        this.searchEdit.requestFocus();
        // With no active keyword there is nothing to reload, so the box just regains focus with
        // the keyboard shown; otherwise the keyword is dropped and the list reloads without it.
        if (TextUtils.isEmpty(this.keyword)) {
            this.showKeyboard(this.searchEdit);
            return;
        }
        this.hideKeyboard(this.searchEdit);
        this.keyword = null;
        if (this.refreshLayout.isRefreshing()) {
            return;
        }
        this.refreshLayout.autoRefresh();
    }

    @OnClick({R.id.time_layout})
    public void onTimeSortClick(View v) {
        // Mirror of onForceSortClick for sortType 0.
        if (v.isSelected() || this.refreshLayout.isRefreshing()) {
            return;
        }
        v.setSelected(!v.isSelected());
        this.forceLayout.setSelected(false);
        this.sortType = 0;
        this.refreshLayout.autoRefresh();
    }

    @OnClick({R.id.menu_close_iv})
    public void onCloseDrawerClick(View v) {
        this.drawerLayout.closeDrawer(8388613);
    }

    /**
     * Applies a custom area range. Both boxes must hold text, and a start of 0 or less or an end
     * not above the start shows a toast and keeps the drawer open. Example: 500 and 1000 set
     * areaLow 500 and areaHigh 1000, clear areaIndex, close the drawer and reload, while 800 and
     * 800 is refused.
     */
    @OnClick({R.id.filter_area_confirm})
    public void onAreaConfirmClick(View v) {
        if (TextUtils.isEmpty(this.startEdit.getEditableText().toString()) || TextUtils.isEmpty(this.endEdit.getEditableText().toString())) {
            return;
        }
        int start = Integer.parseInt(this.startEdit.getEditableText().toString());
        int end = Integer.parseInt(this.endEdit.getEditableText().toString());
        if (start <= 0 || end <= start) {
            showToast("非法输入");
            return;
        }
        this.areaLow = start;
        this.areaHigh = end;
        // Setting areaIndex to 0 drops a preset range, so only the custom bounds are sent.
        this.areaIndex = 0;
        this.hideKeyboard(this.searchEdit);
        this.drawerLayout.closeDrawer(8388613);
        // The reload goes through the refresh listener, which resets pageNo to 1.
        this.refreshLayout.autoRefresh();
        this.areaImage.setImageResource(R.drawable.btn_sort_top_press);
    }

    /**
     * Lets other code set the keyword; the keyword is stored even when it is empty or a refresh is
     * running, in which case no reload starts.
     */
    public void searchKeyword(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(this.keyword) || this.refreshLayout.isRefreshing()) {
            return;
        }
        this.refreshLayout.autoRefresh();
    }

    /**
     * Closes an open filter drawer first, and leaves the screen only when no drawer is open.
     */
    public void handleBackPressed() {
        if (this.drawerLayout.isDrawerOpen(8388613)) {
            this.drawerLayout.closeDrawer(8388613);
        } else {
            this.back(null);
        }
    }

    /**
     * Uses the window token of view, so view must be attached to a window.
     */
    @Override
    public void hideKeyboard(View view) {
        ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBrandClick(PinPaiListBean.DataBean dataBean) {
        Intent intent = new Intent(this.getActivity(), PinPaiDetailActivity.class);
        intent.putExtra("id", dataBean.getId());
        this.startActivity(intent);
    }

    // autoRefresh() does nothing while a refresh or a load-more runs. A filter picked then is
    // requested from page 1 at once, and the older request's answer is dropped.
    private void refreshForFilter() {
        // If autoRefresh starts, onRefresh resets the page and onSuccess replaces the list because
        // isRefreshing is true; otherwise the same reset is done here and resetPending makes
        // onSuccess replace the list.
        if (!this.refreshLayout.autoRefresh()) {
            this.pageNo = 1;
            this.resetPending = true;
            this.requestBrandList();
        }
    }

    // type: 0 province, 1 area range, 2 business type, 3 sub-category of the chosen business type
    @Override
    public void onItemSelected(int position, int type) {
        // A request is sent only when the stored filter actually changes.
        if (type == 0) {
            String province;
            // Position 0 maps to an empty province, which requestBrandList leaves out of the
            // query.
            if (position == 0) {
                province = "";
            } else {
                province = PROVINCES[position];
            }
            if (!this.province.equals(province)) {
                this.province = province;
                this.provinceIndex = position;
                this.refreshForFilter();
                if (TextUtils.isEmpty(this.province)) {
                    this.regionImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    this.regionImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }
            // The region drawer closes whether or not the choice changed.
            this.drawerLayout.closeDrawer(8388613);
        } else if (type == 1) {
            if (position == 0) {
                position = 0;
            }
            // A custom range counts as a different choice, so picking the stored preset still
            // clears it. Example: a custom 500 to 1000 with areaIndex 0, then position 0 sets both
            // bounds to 0, empties the inputs and reloads with no area filter.
            if (position != this.areaIndex || this.areaLow != 0 || this.areaHigh != 0) {
                this.areaIndex = position;
                this.areaLow = 0;
                this.areaHigh = 0;
                this.startEdit.setText("");
                this.endEdit.setText("");
                this.refreshForFilter();
                if (this.areaIndex == 0) {
                    this.areaImage.setImageResource(R.drawable.btn_sort_top_normal);
                } else {
                    this.areaImage.setImageResource(R.drawable.btn_sort_top_press);
                }
            }
            this.drawerLayout.closeDrawer(8388613);
        } else if (type == 2) {
            try {
                int value;
                // Position 0 is handled without reading the array because the first business type
                // has no Syt list.
                if (position == 0) {
                    value = 0;
                } else {
                    value = Integer.parseInt(this.brandCategories.getJSONObject(position).getString("value"));
                }
                if (value != this.brandValue) {
                    this.brandValue = value;
                    this.brandPosition = position;
                    // A new business type always resets the sub-category to its first entry, value
                    // 0.
                    this.categoryValue = 0;
                    this.categoryPosition = 0;
                    // Choosing no business type closes the drawer; choosing one keeps the drawer
                    // open and swaps in that type's sub-categories, after sending a request for
                    // the business type alone.
                    if (value == 0) {
                        this.businessTypeImage.setImageResource(R.drawable.btn_sort_top_normal);
                        this.refreshForFilter();
                        this.drawerLayout.closeDrawer(8388613);
                    } else {
                        this.businessTypeImage.setImageResource(R.drawable.btn_sort_top_press);
                        this.refreshForFilter();
                        // Example: position 2 gives brandValue 2 and a sub-menu of five names, the
                        // first of value 0.
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < this.brandCategories.getJSONObject(position).getJSONArray("Syt").length(); i = i + 1) {
                            list.add(this.brandCategories.getJSONObject(position).getJSONArray("Syt").getJSONObject(i).getString("name"));
                        }
                        this.menuAdapter.setItems(list, 3);
                        this.menuAdapter.setSelectedPosition(this.categoryPosition);
                        this.menuAdapter.notifyDataSetChanged();
                    }
                } else if (this.brandValue != 0) {
                    List<String> list2 = new ArrayList<>();
                    for (int i = 0; i < this.brandCategories.getJSONObject(position).getJSONArray("Syt").length(); i = i + 1) {
                        list2.add(this.brandCategories.getJSONObject(position).getJSONArray("Syt").getJSONObject(i).getString("name"));
                    }
                    this.menuAdapter.setItems(list2, 3);
                    this.menuAdapter.setSelectedPosition(this.categoryPosition);
                    this.menuAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            try {
                int value;
                // Sub-category position 0 means the whole business type, so the value is 0 and syt
                // is left out of the query.
                if (position == 0) {
                    value = 0;
                } else {
                    // Reads from the Syt array at brandPosition; type 3 menus are set only after a
                    // non-zero business type was chosen.
                    value = Integer.parseInt(this.brandCategories.getJSONObject(this.brandPosition).getJSONArray("Syt").getJSONObject(position).getString("value"));
                }
                if (value != this.categoryValue) {
                    this.categoryValue = value;
                    this.categoryPosition = position;
                    this.refreshForFilter();
                }
                // The drawer closes after any sub-category choice, changed or not.
                this.drawerLayout.closeDrawer(8388613);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }
}
