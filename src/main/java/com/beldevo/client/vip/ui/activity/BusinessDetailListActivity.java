/*
 * Shows one company's information for a category picked from a side drawer, in a pull-to-refresh
 * list. The class id and title come from the launching intent. The drawer lists fixed labels, and
 * picking one stores its 1-based index in currentPage and starts a refresh. Each refresh calls
 * VipApi with the class id and currentPage, passing uiHandler. The handler stops the refresh
 * animation, and on a what of 200 carrying a CompanyInfoGetByClassidBean it hands the items to the
 * list adapter. Pause, resume, stop and back are passed on to the adapter's web view controls.
 */
package com.beldevo.client.vip.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.news.adapter.DetailAdapter;
import app.news.adapter.MenuAdapter;
import app.api.VipApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.CompanyInfoGetByClassidBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.Arrays;

public class BusinessDetailListActivity extends BaseBDMDActivity implements MenuAdapter.MenuActionListener {

    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.menu_list)
    private RecyclerView menuList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    private MenuAdapter categoryAdapter;
    private DetailAdapter businessAdapter;

    private int companyClassId;
    /**
     * Sent to the API as a string. It starts at "1" so the first load asks for the first drawer
     * entry, and onMenuItemSelected keeps it in step with the selected row.
     */
    private String currentPage = "1";

    /**
     * Drawer entries in display order; row i maps to category id i + 1, so the 13 labels cover ids
     * 1 to 13.
     */
    private static final String[] tabTitles = new String[] { "基本情况", "企业理念", "经营定位", "商品策略", "营销策略", "顾客服务", "人力资源", "发展策略", "门店运营", "信息系统", "电子商务", "其他综合", "规章制度" };

    @Override
    public void onMenuItemSelected(int position) {
        drawerLayout.closeDrawer(Gravity.START);
        // Jumps back to the top so the new category is seen from its start. The 200 ms autoRefresh
        // then fires the refresh listener, which reloads with the updated currentPage.
        contentList.scrollToPosition(0);
        // category ids are 1-based
        currentPage = String.valueOf(position + 1);
        refreshLayout.autoRefresh(200);
    }

    /**
     * Bound to the main looper, so list and refresh-layout updates run on the UI thread. It also
     * schedules the delayed drawer opening in initViews.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both finish calls run for every message, whatever its what, so an unexpected or
            // failed reply still stops the refresh spinner.
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            switch (msg.what) {
                case 200:
                    // Only a what of 200 with this bean type changes the list; any other message
                    // leaves the current items as they are.
                    if (msg.obj instanceof CompanyInfoGetByClassidBean) {
                        CompanyInfoGetByClassidBean companyInfo = (CompanyInfoGetByClassidBean) msg.obj;
                        if (businessAdapter != null) {
                            businessAdapter.setData(DetailAdapter.toItems(companyInfo.getData()), true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        // Without an "id" extra this is -1, which is still sent to the API as the string "-1".
        companyClassId = getIntent().getIntExtra("id", -1);
        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new MenuAdapter(this, Arrays.asList(tabTitles));
        categoryAdapter.setListener(this);
        menuList.setAdapter(categoryAdapter);
        refreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is used. Load-more stays off, so each category is fetched with a
        // single request.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadCompanyList();
            }
        });
        contentList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is filled from uiHandler once the first response arrives.
        businessAdapter = new DetailAdapter(this, new ArrayList<>());
        contentList.setAdapter(businessAdapter);
        // Starts the first load, for category 1, after 200 ms. The drawer below opens at 300 ms,
        // after that refresh has begun.
        refreshLayout.autoRefresh(200);
        // open the category drawer shortly after the screen appears
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.START);
            }
        }, 300);
    }

    private void loadCompanyList() {
        // Reads companyClassId and currentPage at call time, so the request uses whichever menu
        // row was picked last before the refresh fired.
        VipApi.getCompanyInfoByClass(String.valueOf(companyClassId), currentPage, uiHandler);
    }

    @OnClick(R.id.toggle_back)
    public void back(View view) {
        if (businessAdapter != null) {
            businessAdapter.clearContent();
        }
        finish();
    }

    @OnClick(R.id.menu)
    public void menus(View view) {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_business_detail_list);
        // Injection must follow setContentView so the annotated views can be found. It must also
        // come before initViews, which uses those views straight away.
        ViewUtils.inject(this);
        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (businessAdapter != null) {
            // The adapter's web content is paused, resumed and stopped in step with the activity's
            // own lifecycle callbacks.
            businessAdapter.pauseWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (businessAdapter != null) {
            businessAdapter.resumeWebView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (businessAdapter != null) {
            businessAdapter.stopWebLoading();
        }
    }
}
