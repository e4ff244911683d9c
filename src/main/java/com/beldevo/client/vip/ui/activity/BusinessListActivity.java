/*
 * Lists companies of one business type in a three-column grid below a full-width first item, with
 * a title bar that fades in as the list scrolls. At start-up a loading indicator shows while
 * VipApi is asked for all types. When that reply reaches uiHandler, its entries become channels on
 * the adapter, the first entry's id becomes pageIndex, and a refresh starts. Each refresh resets
 * the fade and requests companies for pageIndex, and the reply is handed to the adapter. Choosing
 * a channel changes pageIndex and refreshes again. Tapping a company opens BusinessDetailActivity
 * with its id and name.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.VipApi;
import app.news.adapter.CompanyListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.vip.http.bean.AllYetaiBean;
import com.beldevo.client.vip.http.bean.CompanyGetByYetaiBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public class BusinessListActivity extends BaseBDMDActivity implements CompanyListAdapter.CompanyActionListener {

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.title_bar)
    private View titleBar;

    private CompanyListAdapter adapter;

    /**
     * Running sum of vertical scroll deltas since the last refresh; it drives the title bar's
     * alpha.
     */
    private int scrollOffset = 0;
    /**
     * Type id for the company request. The initial 3 is replaced by the first type's id once the
     * type list arrives, and later by onChannelSelected.
     */
    private int pageIndex = 3;

    @Override
    public void onChannelSelected(int channelId) {
        // The channel id is used directly as the type id. The delayed autoRefresh then triggers
        // loadCompanies with it.
        pageIndex = channelId;
        refreshLayout.autoRefresh(200);
    }

    @OnClick(R.id.toggle_back)
    public void back(View view) {
        finish();
    }

    @Override
    public void onBannerClick() {
        // A banner tap closes this screen, just as the back button does.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_business_list);
        ViewUtils.inject(this);
        initViews();
    }

    @OnClick(R.id.title_bar)
    public void titleBar(View view) {

    }

    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both finish calls run on every message, including the type-list reply, which arrives
            // before any refresh has started.
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            switch (msg.what) {
                case 200:
                    // The switch handles only company replies. A type-list reply also has what 200
                    // but fails this instanceof check, so the block after the switch handles it.
                    if (msg.obj instanceof CompanyGetByYetaiBean) {
                        CompanyGetByYetaiBean companyInfo = (CompanyGetByYetaiBean) msg.obj;
                        if (adapter != null) {
                            adapter.setData(CompanyListAdapter.toItems(companyInfo, true), true);
                        }
                    }
                    break;
                default:
                    break;
            }
            if (msg.what == 200 && msg.obj instanceof AllYetaiBean) {
                // Clears the loading indicator shown by initViews, which stays up until the type
                // list arrives.
                dismissLoading();
                AllYetaiBean channelBean = (AllYetaiBean) msg.obj;
                // An empty type list leaves nothing to show, so a toast appears and the screen
                // closes. Otherwise the first type becomes the default: for example, types with
                // ids 5 and 8 give two channels and a first request for type 5.
                if (channelBean != null && channelBean.getData().size() > 0) {
                    pageIndex = channelBean.getData().get(0).getId();
                    List<ChannelManager.Channel> channels = new ArrayList<>();
                    for (AllYetaiBean.DataBean data : channelBean.getData()) {
                        channels.add(new ChannelManager.Channel(data.getId(), data.getName()));
                    }
                    if (adapter != null) {
                        adapter.setChannels(channels);
                    }
                    // The first company request happens only here, after the channels are set, so
                    // it uses a type id from the server list rather than the initial 3.
                    refreshLayout.autoRefresh(200);
                } else {
                    showToast("获取业态失败");
                    finish();
                }
            }
        }
    };

    private void loadChannels() {
        VipApi.getAllYetai(uiHandler);
    }

    private void initViews() {
        titleBar.setAlpha(0);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Three spans per row. Position 0 takes all three and every other item takes one, so items
        // from position 1 on sit three to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // the first item spans the full row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (i == 0) {
                    return 3;
                }
                return 1;
            }
        });
        contentList.setLayoutManager(gridLayoutManager);
        adapter = new CompanyListAdapter(this, new ArrayList<>());
        adapter.setListener(this);
        contentList.setAdapter(adapter);
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // fade the title bar in as the list scrolls down
                scrollOffset += dy;
                // dy is positive when scrolling down, so alpha grows linearly: 100 px gives 0.5
                // and 200 px gives full opacity. Scrolling back up lowers it again.
                titleBar.setAlpha(scrollOffset / 200f);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh resets the offset and hides the title bar, so the fade starts over for
                // the reloaded list.
                scrollOffset = 0;
                titleBar.setAlpha(0);
                loadCompanies();
            }
        });
        showLoading();
        // Companies are not requested here. Loading waits for the type list, whose handler
        // triggers the first refresh.
        loadChannels();
    }

    private void loadCompanies() {
        // pageIndex is read when the request is made, so it reflects the latest channel or the
        // first type from the list.
        VipApi.getCompanyByYetai(String.valueOf(pageIndex), uiHandler);
    }

    @Override
    public void onCompanyClick(CompanyGetByYetaiBean.DataBean data) {
        Intent intent = new Intent(BusinessListActivity.this, BusinessDetailActivity.class);
        intent.putExtra("id", data.getId());
        intent.putExtra("title", data.getA_name());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler = null;
    }
}
