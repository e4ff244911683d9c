/*
 * Shows a single pull-to-refresh list of hot articles, fetched through the shared
 * RequestDispatcher. loadArticles queues a request tagged with the current time and records that
 * tag. The dispatcher later calls onResult, which applies only ArticleListApi results whose tag is
 * still pending. The fragment registers as a dispatcher listener in onCreateView and unregisters
 * in onDestroyView. Load-more is turned off, so every refresh fetches the first page again.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import app.base.BaseFragment;
import com.beldevo.client.R;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.ArticleListApi;
import com.beldevo.client.network.domain.bean.ArticleListBean;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import app.ui.adapter.HotArticleAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotPointsFragment extends BaseFragment implements HotArticleAdapter.OnArticleClickListener {
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    private HotArticleAdapter articleAdapter;

    /**
     * Tags of requests this fragment has sent but not yet seen answered. onResult skips
     * ArticleListApi results whose tag is not in this list.
     */
    private List<Long> pendingRequestIds = new ArrayList<>();

    /**
     * Posts its work to the UI thread because it touches views. Nothing happens once the fragment
     * is no longer attached to an activity.
     */
    @Override
    public void onResult(final Class cls, final long timestamp, final Object data) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result stops both animations and leaves the list as it is.
                    if (data == null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        return;
                    }
                    if (cls == ArticleListApi.class && pendingRequestIds.contains(timestamp)) {
                        // The long argument cannot narrow to int, so this call resolves to
                        // remove(Object) with a boxed Long and removes the tag itself rather than
                        // an index.
                        pendingRequestIds.remove(timestamp);
                        ArticleListBean bean = (ArticleListBean) data;

                        if (articleAdapter != null) {
                            // true is passed every time, since only the first page is ever
                            // requested.
                            articleAdapter.updateItems(HotArticleAdapter.buildArticleItems(bean.getData()), true);
                        }
                    }

                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.hotpoints_layout, null);
        ViewUtils.inject(this, contentView);

        // Registered here and removed again in onDestroyView, so listening lasts exactly as long
        // as the view.
        RequestDispatcher.getInstance().addListener(this);
        initViews();
        return contentView;
    }

    private void initViews() {

        refreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is offered; loadArticles always asks for the first 30 items.
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this.getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this.getContext()));

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadArticles();
            }
        });

        this.contentList.setLayoutManager(new LinearLayoutManager(this.getContext()));

        articleAdapter = new HotArticleAdapter(getContext(), new ArrayList<>());
        articleAdapter.setListener(this);

        this.contentList.setAdapter(articleAdapter);

        loadArticles();
    }

    /**
     * 加载文章列表数据
     */
    private void loadArticles() {
        RequestConfig request = new RequestConfig();
        request.setTargetType(ArticleListApi.class);

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(30));
        params.put("type", String.valueOf(3));
        request.setParams(params);

        // The current time in milliseconds doubles as the request id that onResult matches against
        // pendingRequestIds.
        long timestamp = System.currentTimeMillis();
        request.setRequestId(timestamp);

        pendingRequestIds.add(timestamp);
        RequestDispatcher.getInstance().enqueue(request);
    }

    @Override
    public void onDestroyView() {
        RequestDispatcher.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onArticleClick(ArticleListBean.DataBean article) {
        Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
        intent.putExtra("id", article.getId());
        startActivity(intent);
    }
}
