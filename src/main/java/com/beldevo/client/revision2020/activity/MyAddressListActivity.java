/*
 * Shows the user's saved addresses in a pull-to-refresh list, and lets the user add, edit, delete
 * or set a default address. When opened with the "choose" extra, it instead lets the user pick one
 * address and return it. The list is loaded through the shared RequestDispatcher:
 * requestAddressList enqueues a request tagged with its send time, and onResult accepts only a
 * MyAddressListApi result whose id is still in requestIds. Delete and set-default go through
 * VipApi and report back through handler, which on success leaves manage mode and starts a new
 * refresh. The manager view's tag is the manage-mode flag, and both manager and handler read or
 * reset it.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.MyAddressListApi;
import app.ui.adapter.AddressAdapter;
import app.api.VipApi;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.ui.activity.AddressOptActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the adapter's action listener, so row taps, edits, deletes and set-default actions
 * from AddressAdapter arrive in the on... methods below.
 */
public class MyAddressListActivity extends BaseBDMDActivity implements AddressAdapter.AddressActionListener {
    @ViewInject(R.id.no_fav)
    private LinearLayout noFavLayout;
    @ViewInject(R.id.has_fav)
    private FrameLayout hasFavLayout;
    @ViewInject(R.id.fav_list)
    private RecyclerView favList;
    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.manager)
    private TextView managerView;
    private DbUtils dbUtils;
    /**
     * Send times of list requests still waiting for a result; a result is used only if its id is
     * listed here, and the id is removed once handled.
     */
    private List<Long> requestIds = new ArrayList<>();
    private User user = null;
    private AddressAdapter adapter;
    /**
     * Set from the "choose" intent extra in initViews; when true, a row tap returns that address
     * to the caller.
     */
    private boolean chooseMode = false;

    private void requestAddressList() {
        RequestConfig config = new RequestConfig();
        config.setTargetType(MyAddressListApi.class);

        Map<String, String> params = new HashMap<>();
        // If no User row was loaded, the request still goes out, with an empty userid parameter.
        params.put("userid", user != null ? user.getUserid() : "");
        config.setParams(params);

        long timestamp = System.currentTimeMillis();
        // The send time is passed through setRequestId and comes back as the timestamp argument of
        // onResult, which is how a result is matched to its request.
        config.setRequestId(timestamp);
        requestIds.add(timestamp);

        RequestDispatcher.getInstance().enqueue(config);
    }

    private void setDefaultAddress(int id) {
        // Status 1 is what the set-default action sends, and deleteAddress sends 2 to the same
        // call; both answer through handler. Unlike requestAddressList, this reads user without a
        // null check, so user must have been loaded.
        VipApi.updateAddressStatus(user.getUserid(), id, 1, handler);
    }

    private void deleteAddress(int id) {
        VipApi.updateAddressStatus(user.getUserid(), id, 2, handler);
    }

    /**
     * Created on the main looper, so handleMessage can touch views directly. A message counts only
     * when what is 200 and obj is a VipCommonBean; anything else falls through to the generic
     * failure toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200 && msg.obj instanceof VipCommonBean) {
                VipCommonBean commonBean = (VipCommonBean) msg.obj;
                // On code 1 this resets the manage button's text and tag and the adapter's view
                // type, then reloads the list after 200 ms so the change shows.
                if (commonBean.getCode() == 1) { //删除或者设为默认地址成功
                    showToast("操作成功");
                    managerView.setText("管理");
                    managerView.setTag(null);
                    adapter.setViewType(0);
                    refreshLayout.autoRefresh(200);
                    return;
                } else {
                    // Any other code shows the server's message instead of the fixed failure text.
                    showToast(commonBean.getMsg());
                    return;
                }
            }
            showToast("操作失败");
        }
    };

    private void initViews() {
        // Defaults to false, so a plain launch only browses and manages addresses.
        chooseMode = getIntent().getBooleanExtra("choose", false);
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        favList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new AddressAdapter(this, new ArrayList<>());
        adapter.setListener(this);
        favList.setAdapter(adapter);

        refreshLayout.setEnableRefresh(true);
        // Load-more is off because the address list comes back in one request with no page
        // parameter.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getBaseContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getBaseContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                requestAddressList();
            }
        });

        // The first load goes through the refresh gesture: after 300 ms the layout starts
        // refreshing and its listener calls requestAddressList.
        refreshLayout.autoRefresh(300);
    }

    @Override
    public void onResult(final Class type, final long timestamp, final Object result) {
        // The body changes views, so it is posted to the UI thread; this listener also receives
        // results of other request types, hence the type check below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result only stops the spinner; the list and requestIds are left as they
                // were.
                if (result == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    return;
                }
                if (type == MyAddressListApi.class && requestIds.contains(timestamp)) {
                    // The long argument is boxed to Long, so this calls remove(Object) and drops
                    // the matching id rather than treating it as an index.
                    requestIds.remove(timestamp);
                    MyAddressListBean bean = (MyAddressListBean) result;
                    List<MyAddressListBean.DataBean> datas = bean.getData();
                    // With no rows the empty layout is shown and the adapter is not updated, so
                    // any old rows stay hidden behind it.
                    if (datas == null || datas.size() == 0) {
                        noFavLayout.setVisibility(View.VISIBLE);
                        hasFavLayout.setVisibility(View.GONE);
                    } else {
                        noFavLayout.setVisibility(View.GONE);
                        hasFavLayout.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            // Passes true, as the favorites screen does for a first or refreshed
                            // page, where false marks an appended page.
                            adapter.updateAddresses(datas, true);
                        }
                    }
                }
                // Both finish calls run for every non-null result, matched or not, so the spinner
                // stops even when the result belonged to another request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onAddressClick(MyAddressListBean.DataBean dataBean) {
        // Outside choose mode a tap does nothing; in choose mode the bean goes back as the "data"
        // extra with RESULT_OK and the screen closes.
        if (chooseMode) {
            Intent intent = new Intent();
            intent.putExtra("data", dataBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @OnClick(R.id.add)
    public void add(View view) {
        Intent intent = new Intent(this, AddressOptActivity.class);
        intent.putExtra("isEditMode", false); //添加模式
        // Adding and editing share request code 2001, so onActivityResult reloads the list after
        // either one returns RESULT_OK.
        startActivityForResult(intent, 2001);
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }


    @OnClick(R.id.manager)
    public void manager(View view) {
        // Switching is ignored while a refresh is running, since the list is about to be replaced.
        if (refreshLayout.isRefreshing()) {
            return;
        }

        // A null tag means normal mode; tag 1 marks manage mode, in which the adapter uses view
        // type 1 and the list loses its white background.
        if (view.getTag() == null) { //管理模式
            ((TextView) view).setText("完成");
            view.setTag(1);
            adapter.setViewType(1);
            favList.setBackground(null);
        } else {
            ((TextView) view).setText("管理");
            view.setTag(null);
            adapter.setViewType(0);
            favList.setBackgroundResource(R.drawable.btn_bg_white2);
        }
        // Rebinds every row so that each one is drawn with the new view type.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == RESULT_OK) { //刷新列表
            refreshLayout.autoRefresh(200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_address_list_activity);
        // Registers before initViews sends the first request; onDestroy removes the listener so a
        // closed screen gets no more results.
        RequestDispatcher.getInstance().addListener(this);
        // Injection must run before initViews, which uses the injected views.
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onSetDefault(MyAddressListBean.DataBean dataBean) {
        setDefaultAddress(dataBean.getId());
    }

    @Override
    public void onAddressDelete(MyAddressListBean.DataBean dataBean) {
        deleteAddress(dataBean.getId());
    }

    @Override
    public void onAddressEdit(MyAddressListBean.DataBean dataBean) { //进入编辑模式
        Intent intent = new Intent(this, AddressOptActivity.class);
        intent.putExtra("isEditMode", true);
        intent.putExtra("dataBean", dataBean); //传递对象
        startActivityForResult(intent, 2001);
    }
}
