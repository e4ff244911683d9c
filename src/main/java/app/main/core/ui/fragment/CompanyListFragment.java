/*
 * Shows retail companies grouped by business type. The type list is requested first, and the
 * companies of the selected type after it. Every VipApi result comes back as a message to
 * uiHandler, which ends the refresh animation. On a non-empty type list it records the channels,
 * selects the first type and chains the company request. uiHandler and requestList share yetai and
 * channelsLoaded: until the types have loaded, every reload asks for the types again.
 */
package app.main.core.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.VipApi;
import app.base.BaseFragment;
import app.news.adapter.CompanyListAdapter;

import com.beldevo.client.R;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.vip.http.bean.AllYetaiBean;
import com.beldevo.client.vip.http.bean.CompanyGetByYetaiBean;
import com.beldevo.client.vip.ui.activity.BusinessDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The retail companies of BusinessChildActivity (type 2): the business types first, then the
 * companies of the selected type, in the grid of CompanyListAdapter. Same requests as the VIP
 * BusinessListActivity.
 */
public class CompanyListFragment extends BaseFragment implements CompanyListAdapter.CompanyActionListener {

    /**
     * ViewUtils.inject in onCreateView sets these views.
     */
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.title_bar)
    private View titleBar;

    private CompanyListAdapter adapter;
    /**
     * This is the id of the selected type. It is replaced by the first type's id once the types
     * arrive.
     */
    private int yetai = 3;
    /**
     * Set only when a non-empty type list arrives, which switches requestList to the company
     * request.
     */
    private boolean channelsLoaded = false;

    /**
     * The handler runs on the main looper, so results touch the views on the UI thread. A message
     * with what 200 is treated as success.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The null check is needed because the handler exists from construction, before
            // injection.
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (msg.what == 200 && msg.obj instanceof CompanyGetByYetaiBean && adapter != null) {
                adapter.setData(CompanyListAdapter.toItems((CompanyGetByYetaiBean) msg.obj, true), true);
            } else if (msg.what == 200 && msg.obj instanceof AllYetaiBean) {
                AllYetaiBean channelBean = (AllYetaiBean) msg.obj;
                if (channelBean.getData() != null && channelBean.getData().size() > 0) {
                    channelsLoaded = true;
                    // The first type becomes the selected one. For example, types with ids 5 and 7
                    // select 5, and then the companies of 5 are requested.
                    yetai = channelBean.getData().get(0).getId();
                    List<ChannelManager.Channel> channels = new ArrayList<>();
                    for (AllYetaiBean.DataBean data : channelBean.getData()) {
                        channels.add(new ChannelManager.Channel(data.getId(), data.getName()));
                    }
                    adapter.setChannels(channels);
                    // channelsLoaded is now true, so this call takes the company branch.
                    requestList();
                } else {
                    // A null or empty type list leaves channelsLoaded false, so the next
                    // pull-to-refresh asks for the types again.
                    showToast("获取业态失败");
                }
            } else if (msg.what != 200) {
                // This runs for any failed message, whether it answered a type request or a
                // company request.
                showToast("获取企业失败");
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vip_business_list, container, false);
        ViewUtils.inject(this, view);
        // Alpha 0 makes the title bar invisible while it keeps its place in the layout.
        titleBar.setAlpha(0);
        // One request returns every company of a type, so there is no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans all 3 columns; every other item takes one cell, three to a row.
                return position == 0 ? 3 : 1;
            }
        });
        contentList.setLayoutManager(layoutManager);
        adapter = new CompanyListAdapter(getActivity(), new ArrayList<>());
        adapter.setListener(this);
        contentList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                requestList();
            }
        });
        // Only the types are requested here; the handler chains the company request after them.
        VipApi.getAllYetai(uiHandler);
        return view;
    }

    /** Loads the companies of the selected type (the business types first if they are not in). */
    public void requestList() {
        if (channelsLoaded) {
            VipApi.getCompanyByYetai(String.valueOf(yetai), uiHandler);
        } else {
            VipApi.getAllYetai(uiHandler);
        }
    }

    @OnClick(R.id.toggle_back)
    public void back(View view) {
        getActivity().finish();
    }

    @Override
    public void onCompanyClick(CompanyGetByYetaiBean.DataBean data) {
        Intent intent = new Intent(getActivity(), BusinessDetailActivity.class);
        // The detail screen gets the company id as "id" and A_name as "title".
        intent.putExtra("id", data.getId());
        intent.putExtra("title", data.getA_name());
        startActivity(intent);
    }

    @Override
    public void onChannelSelected(int channelId) {
        // If the types have not loaded yet, requestList asks for them, and the handler then
        // overwrites yetai with the first type's id.
        yetai = channelId;
        requestList();
    }

    @Override
    public void onBannerClick() {
        getActivity().finish();
    }
}
