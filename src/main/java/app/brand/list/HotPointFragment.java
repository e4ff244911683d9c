/*
 * Shows one list of hot articles that only pull-to-refresh reloads. Requests go through the shared
 * RequestDispatcher: requestArticles records a time-based id in requestIds and enqueues an
 * ArticleListApi request, and onResult accepts only results whose id is still recorded before
 * passing the list to the adapter on the UI thread. The fragment registers itself with the
 * dispatcher in onCreateView and unregisters in onDestroyView. newInstance stores a category that
 * only decides whether tapping an article opens its detail screen.
 */
package app.brand.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.ArticleListApi;
import app.ui.adapter.HotArticleAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.ArticleListBean;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotPointFragment extends BaseFragment implements HotArticleAdapter.OnArticleClickListener {

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    /**
     * Set by newInstance; the value -1 blocks opening article details.
     */
    private int category;
    private HotArticleAdapter adapter;
    /**
     * Ids of requests that were sent; each is removed when a non-null result for it arrives.
     */
    private List<Long> requestIds = new ArrayList<>();

    /**
     * Load-more is off, so refresh is the only way to reload; autoRefresh(300) starts the first
     * load after a 300 ms delay.
     */
    private void initViews() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestArticles();
            }
        });

        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HotArticleAdapter(getActivity(), new ArrayList<>());
        adapter.setListener(this);
        contentList.setAdapter(adapter);
        refreshLayout.autoRefresh(300);
    }

    private void requestArticles() {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(ArticleListApi.class);
        Map<String, String> params = new HashMap<>();
        // Always page 1 with 30 items of type 3. The values are passed through setParams and
        // go out as query parameters.
        params.put("pageNo", String.valueOf(1));
        params.put("pageSize", String.valueOf(30));
        params.put("type", String.valueOf(3));
        requestConfig.setParams(params);
        // The current time in milliseconds becomes the request id set on the config; requestIds
        // matches on it.
        long requestId = System.currentTimeMillis();
        requestConfig.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(requestConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hotpoints_layout, null);
        ViewUtils.inject(this, rootView);
        RequestDispatcher.getInstance().addListener(this);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RequestDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onResult(final Class targetType, final long requestId, final Object data) {
        // The work is posted to the UI thread; a fragment with no activity drops the result.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result stops the animations and leaves requestIds unchanged.
                if (data == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                // Results of another type, or with an id this fragment did not record, still stop
                // the animations. Long.valueOf picks remove(Object), which matches the stored
                // boxed id.
                if (targetType == ArticleListApi.class && requestIds.contains(requestId)) {
                    requestIds.remove(Long.valueOf(requestId));
                    ArticleListBean articleListBean = (ArticleListBean) data;
                    if (adapter != null)
                        adapter.updateItems(HotArticleAdapter.buildArticleItems(articleListBean.getData()), true);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public static HotPointFragment newInstance(int category) {
        HotPointFragment fragment = new HotPointFragment();
        fragment.category = category;
        return fragment;
    }

    @Override
    public void onArticleClick(ArticleListBean.DataBean data) {
        if (category == -1) return;
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        // Sends the article id as the "id" extra.
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }
}
