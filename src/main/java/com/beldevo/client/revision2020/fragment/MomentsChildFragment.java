/*
 * Shows one category of moments as a paged list with pull-to-refresh and load-more, fetching pages
 * through the shared RequestDispatcher. The refresh and load-more listeners and the visibility
 * hint all call loadPage, which sends the current pageNo and records the request time as its id.
 * The dispatcher then calls onResult, which applies only replies whose id is still pending, feeds
 * the adapter and stops the refresh indicators. The cached user gates likes and publishing, and
 * EventBus messages reload that user, start a refresh or resume publishing after login.
 */
package com.beldevo.client.revision2020.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import app.base.AppConfig;
import app.base.BaseFragment;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.MomentListApi;
import com.beldevo.client.network.domain.bean.MomentListBean;
import com.beldevo.client.revision2020.activity.MomentAddActivity;
import com.beldevo.client.revision2020.activity.MomentDetailActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.revision2020.adapter.MomentsAdapter;
import com.beldevo.client.revision2020.event.MessageEvent;
import com.qw.soul.permission.SoulPermission;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter's action listener so item taps and like taps are handled here.
 */
public class MomentsChildFragment extends BaseFragment implements MomentsAdapter.OnMomentActionListener{

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;

    private MomentsAdapter adapter;

    /**
     * Category sent as the "type" parameter; the value 3 also makes requests carry the user id. It
     * is set only through newInstance.
     */
    private int type;
    /**
     * Next page to request; each loadPage post-increments it, and pull-to-refresh resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Ids of list requests sent but not yet answered; replies whose id is not listed are not
     * shown.
     */
    private List<Long> pendingRequests = new ArrayList<>();

    /**
     * Stays true until the first list reply is applied, so that reply is passed to setData with
     * true.
     */
    private boolean firstLoad = true;

    /**
     * Logged-in user read from the local database, or null when none is stored or the read fails.
     */
    private User user = null;

    public static MomentsChildFragment newInstance(int type){
        MomentsChildFragment momentsChildFragment = new MomentsChildFragment();
        momentsChildFragment.type = type;
        return momentsChildFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MessageEvent messageEvent){
        // Code 10007 refreshes only the page the user is looking at, after the 600 delay given to
        // autoRefresh.
        if (this.getUserVisibleHint()) {
            if (messageEvent.getCode() == 10007) {
                refreshLayout.autoRefresh(600);
            }
        }
        // Code 10001 reloads the user in every instance, visible or not, so hidden pages' adapters
        // get the new user too.
        if (messageEvent.getCode() == 10001){
            refreshUser();
            if (this.getUserVisibleHint()) {//对于当前可见Fragment才执行
                // "801" is the same value onPublishClick passes as the "from" extra when it sends
                // a logged-out user to the login screen.
                if ("801".equals(messageEvent.getData())) {
                    onPublishClick(null);
                }
            }
        }
    }

    @Override
    public void onResult(final Class clazz, final long requestTime, final Object result) {
        if (getActivity() != null){
            // Results are handled on the UI thread because they change the refresh layout and the
            // adapter.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result only stops the indicators; its id stays in pendingRequests.
                    if (result == null){
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        // Replies of another request class, or with an id this instance is no
                        // longer waiting for, skip the adapter and just stop the indicators.
                        if (clazz == MomentListApi.class && pendingRequests.contains(requestTime)){
                            pendingRequests.remove(requestTime);

                            MomentListBean momentListBean = (MomentListBean) result;

                            // A page shorter than 15 items is taken as the last one: a reply with
                            // 9 items turns load-more off until the next refresh turns it back on.
                            if (momentListBean.getData().size() < 15) refreshLayout.setEnableLoadMore(false);

                            if (adapter != null){
                                // Passes true to setData on the first reply or during a
                                // pull-to-refresh, and false for load-more pages.
                                if (!firstLoad && !refreshLayout.isRefreshing())
                                    adapter.setData(momentListBean.getData(), false);
                                else{
                                    firstLoad = false;
                                    adapter.setData(momentListBean.getData(), true);
                                }
                            }
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.link_moments_child, null);
        ViewUtils.inject(this, view);

        // Registration here is paired with removal in onDestroyView, so callbacks arrive only
        // while the view exists.
        RequestDispatcher.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        RequestDispatcher.getInstance().removeListener(this);
        // Unregisters only while registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化ui
     */
    private void initView(){
        try {
            // A failed read leaves user null, which makes likes do nothing and sends publishing to
            // the login screen.
            user = AppConfig.dbManager.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader((RefreshHeader) new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter((RefreshFooter) new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The argument to loadPage is the refreshCache flag, not a page: refresh resets
                // pageNo to 1 itself, sends refreshCache 1, and turns back on load-more that a
                // short page may have turned off.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                loadPage(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more sends the current pageNo with refreshCache 0.
                loadPage(0);
            }
        });
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MomentsAdapter(getContext(),
                user,
                new ArrayList<MomentListBean.DataBean>());
        adapter.setOnMomentActionListener(this);
        contentList.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the page becomes visible with no items, or when the adapter does not exist
        // yet.
        if (isVisibleToUser && (adapter == null || adapter.getItemCount() == 0)){//切换到可见界面且无数据时加载
            loadPage(0);
        }

    }

    private void refreshUser(){

        try {
            user = AppConfig.dbManager.findFirst(User.class);
            // Passes the reloaded user to the adapter.
            if (adapter != null) adapter.setUser(user);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends one list request. Starting from pageNo 1, the first call sends pageNo=1 and leaves 2,
     * and the next call sends 2 and leaves 3.
     */
    private void loadPage(int refreshCache){
        RequestConfig request = new RequestConfig();
        request.setTargetType(MomentListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("type", type + "");
        params.put("pageNo", pageNo++ + "");
        params.put("refreshCache", refreshCache + "");

        // Only type 3 with a logged-in user sends a real user id; every other request sends an
        // empty one.
        if (type == 3 && user != null) params.put("userid", user.getUserid());
        else params.put("userid","");

        request.setParams(params);
        // The send time becomes the request id, and it is added to pendingRequests before
        // enqueueing so that onResult can match the reply.
        long requestTime = System.currentTimeMillis();
        request.setRequestId(requestTime);
        pendingRequests.add(requestTime);

        RequestDispatcher.getInstance().enqueue(request);
    }


    @Override
    public void onItemClick(MomentListBean.DataBean item) {
        Intent intent = new Intent(getContext(), MomentDetailActivity.class);
        intent.putExtra("id", item.getId());
        startActivity(intent);
    }

    @Override
    public void onLikeClick(MomentListBean.DataBean item) {
        // Likes are sent only for a logged-in user, with no callback, so neither the list nor the
        // user sees the outcome.
        if (user != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("quanziId", item.getId() + "");
            requestParams.addBodyParameter("userid", user.getUserid());
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.retail.example/api/app/SsQuanziZan", requestParams, null);
        }
    }

    @OnClick(R.id.publish_btn)
    public void onPublishClick(View v){
        if (user == null) {
            // The "801" extra lets the 10001 handler in onMessage resume publishing once login
            // completes.
            startActivity(new Intent(getActivity(), NewLoginActivity.class).putExtra("from", "801"));
        } else {
            //检查相机权限
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a 300 ms delay, asks for camera permission; the add screen opens only
                    // if it is granted, otherwise a toast is shown.
                    SoulPermission.getInstance()
                            .checkAndRequestPermission(Manifest.permission.CAMERA, new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {
                                @Override
                                public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                                    Log.i("info2", "onPermissionOk");
                                    Intent intent = new Intent(getContext(), MomentAddActivity.class);
                                    // hasCamera is set only here, after the permission was
                                    // granted.
                                    intent.putExtra("hasCamera", true);
                                    startActivity(intent);
                                }

                                @Override
                                public void onPermissionDenied(com.qw.soul.permission.bean.Permission permission) {
                                    Log.i("info2", "onPermissionDenied");
                                    showToast("没有拍照权限");
                                }
                            });
                }
            }, 300);
        }
    }
}
