/*
 * Shows a paged list of moments of one type in a pull-to-refresh RecyclerView and lets the user
 * publish or like them. loadMoments queues a request with RequestDispatcher and records its id;
 * onResult, registered as a dispatcher listener, accepts only MomentListApi results whose id was
 * recorded and hands them to the adapter on the UI thread. pageNo, hasMore and requestIds are the
 * shared paging state: refresh resets the page to 1 and load-more continues from the next page.
 * The first page loads when the fragment becomes visible with an empty list, and bus events start
 * an automatic refresh or reload the stored user.
 */
package app.brand.list;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.ui.adapter.MomentsAdapter;
import app.event.IdNamePair;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.MomentListApi;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MomentListBean;
import com.beldevo.client.revision2020.activity.MomentAddActivity;
import com.beldevo.client.revision2020.activity.MomentDetailActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 圈子动态列表页面
 *
 */

public class MomentsFragment extends BaseFragment implements MomentsAdapter.OnMomentActionListener {

    /**
     * Sets type directly on the new instance; loadMoments sends it as the type parameter, and type
     * 3 also sends the user id.
     */
    public static MomentsFragment newInstance(int type) {
        MomentsFragment fragment = new MomentsFragment();
        fragment.type = type;
        return fragment;
    }

    private int type;//当前fragment类型
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    private int pageNo = 1;
    /**
     * Ids of requests still awaiting a result; onResult ignores any result whose id is not here,
     * such as those of other listeners sharing the dispatcher.
     */
    private List<Long> requestIds = new ArrayList<>();
    private boolean hasMore = true;//为 true 时下一次结果整体替换列表数据
    private MomentsAdapter adapter;
    private User user = null;

    private void initView() {
        try {
            // A failed read leaves user null, which the publish button treats as logged out.
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));//加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets paging and re-enables load-more, which a short page may have disabled;
                // refresh passes refreshCache 1, load-more passes 0.
                pageNo = 1;
                refreshLayout.setEnableLoadMore(true);
                loadMoments(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoments(0);
            }
        });

        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty with the user read above; refreshUser later pushes a new user
        // into it.
        adapter = new MomentsAdapter(getActivity(), user, new ArrayList());
        adapter.setListener(this);//注册监听
        contentList.setAdapter(adapter);
    }

    private void refreshUser() {
        try {
            user = AppGlobals.dbUtils.findFirst(User.class);
            if (adapter != null) {
                adapter.setUser(user);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void loadMoments(int refreshCache) {
        RequestConfig request = new RequestConfig();
        request.setTargetType(MomentListApi.class);

        Map params = new HashMap();
        params.put("type", type + "");
        // Post-increment sends the current page and then advances the counter, so after a refresh
        // sets 1 the refresh asks for page 1 and the next load-more for page 2.
        params.put("pageNo", String.valueOf(pageNo++));
        params.put("refreshCache", String.valueOf(refreshCache));
        // Only type 3 is scoped to the logged-in user; other types, or a logged-out user, send an
        // empty userid.
        if (type == 3 && user!=null) {
            params.put("userid",user.getUserid() );
        } else {
            params.put("userid","");
        }
        request.setParams(params);


        long requestId = System.nanoTime();
        request.setRequestId(requestId);//以时间戳作为请求的唯一标志

        // The id is recorded before enqueueing, so it is already in the list when any result for
        // it is delivered.
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(request);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.link_moments_child, null);
        ViewUtils.inject(this, view);
        // Registers as dispatcher listener and bus subscriber before initView; onDestroyView
        // removes both.
        RequestDispatcher.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RequestDispatcher.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair idNamePair) {
        // The automatic refresh starts after 600 ms and only while the fragment is visible to the
        // user.
        if (getUserVisibleHint() && idNamePair.getId() == AppGlobals.EventIds.MOMENTS_CHANGED) {
            refreshLayout.autoRefresh(600);
        }
        if (idNamePair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshUser();
            // Code 801 is the from code sent by onPublishClick, so a login started there resumes
            // publishing.
            if(getUserVisibleHint() && "801".equals(idNamePair.getName())){
                onPublishClick(null);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 变为可见且还没有数据时加载第一页
        if (isVisibleToUser) {
            // Loads only when the adapter is not built yet or the list is empty, so returning to a
            // filled tab does not reload.
            if (adapter == null ||
                    adapter.getItemCount() == 0) {
                loadMoments(0);
            }
        }
    }


    @OnClick(R.id.publish_btn)
    public void onPublishClick(View view) {
        if (user == null) {
            startActivity(new Intent(getActivity(), NewLoginActivity.class).putExtra("from", "801"));
            return;
        } else {
            // After a 300 ms delay the camera permission is requested; granting opens the publish
            // screen with hasCamera set, denial only shows a toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {

                        @Override
                        public void onPermissionOk(com.qw.soul.permission.bean.Permission request) {
                            Log.i("info2", "onPermissionOk");
                            Intent intent = new Intent(getActivity(), MomentAddActivity.class);
                            intent.putExtra("hasCamera", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onPermissionDenied(com.qw.soul.permission.bean.Permission request) {
                            Log.i("info2", "onPermissionDenied");
                            showToast("没有拍照权限");
                        }
                    });
                }
            }, 300);
        }
    }



    @Override
    public void onResult(final Class type, final long id, final Object result) {
        // Without an activity the result is dropped; otherwise the work moves to the UI thread,
        // because refreshLayout and the adapter are touched.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 只处理本页发出的动态列表请求
                if (type != MomentListApi.class || !requestIds.contains(id)) {
                    return;
                }
                // A null result only ends the refresh and load-more animations.
                if (result == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }else if (type == MomentListApi.class && requestIds.contains(id)) {
                    // The cast to Long makes this remove(Object) rather than remove(int index).
                    requestIds.remove((Long)id);

                    MomentListBean momentListBean = (MomentListBean) result;
                    // A page of fewer than 15 items disables load-more; e.g. 9 items ends paging
                    // until a pull-to-refresh re-enables it.
                    if (momentListBean.getData().size() < 15) {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (adapter != null) {
                        // The first result, and any result that arrives while a pull refresh runs,
                        // goes to the adapter with true; later load-more results go with false.
                        // Only this branch assigns hasMore.
                        if (!hasMore && !refreshLayout.isRefreshing()) {
                            adapter.updateMoments(momentListBean.getData(), false);
                        } else {
                            hasMore = false;
                            adapter.updateMoments(momentListBean.getData(), true);
                        }
                    }
                }
                // Ends both animations, whichever one started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onMomentClick(MomentListBean.DataBean dataBean) {
        Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
        // The detail screen receives the moment id under the key id.
        intent.putExtra("id", dataBean.getId());
        startActivity(intent);
    }


    @Override
    public void onMomentLike(MomentListBean.DataBean dataBean) {
        // Likes are sent only for a logged-in user, as a POST of quanziId and userid with a null
        // callback, so the list is not changed here.
        if(user != null){
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("quanziId","" + dataBean.getId());
            params.addBodyParameter("userid", user.getUserid());
            http.send(HttpRequest.HttpMethod.POST, "http://newapi.storefront.example/api/storefront/SsQuanziZan",params, null);
        }

    }

}
