/*
 * Shows a paged, pull-to-refresh product list with a cart badge, and sends buy and add-to-cart
 * requests for the stored user. initViews loads the first stored User, wires the refresh layout,
 * list and adapter, then autoRefresh triggers onRefresh, which loads page 1; each load-more asks
 * for the next page. Every VipApi reply arrives at one handler, which dispatches on the reply
 * type: product page, cart update, order pre-create or notice counts. With no stored user, an
 * action opens login with a code (B002, B003 or B004) and keeps the tapped product; the
 * USER_LOGGED_IN event carrying that code reloads the user and replays the action.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.api.VipApi;
import app.news.adapter.ProductListAdapter;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.vip.http.bean.NoticeCountBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.beldevo.client.vip.http.bean.VipProductListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookStoreActivity extends BaseBDMDActivity implements ProductListAdapter.ProductActionListener {

    @ViewInject(R.id.title_bar)
    private View titleBarView;

    @ViewInject(R.id.shopping_num)
    private TextView cartCountView;

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.content_list)
    private RecyclerView productList;

    private ProductListAdapter productAdapter;

    /**
     * One-based page number sent by loadProducts; refresh resets it to 1, load-more raises it, and
     * a failed load-more lowers it again.
     */
    private int pageIndex = 1;

    /**
     * True while a load-more request is pending, so a failed one can step pageIndex back.
     */
    private boolean loadingMore = false;

    /**
     * Sum of the vertical scroll deltas since the last refresh; it drives the title bar's alpha.
     */
    private int scrollOffset = 0;

    private User user = null;

    private DbUtils dbUtils;

    /**
     * Product tapped while logged out; onMessage passes it back to onBuyClick or onCartClick once
     * login succeeds.
     */
    private VipProductListBean.Data selectedProduct;

    /**
     * Both the refresh and load-more indicators are finished and the loading dialog hidden before
     * dispatch, so a reply of any kind ends whichever was running.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
            dismissLoading();
            if (msg.what == 200 && msg.obj instanceof VipProductListBean) {
                VipProductListBean bean = (VipProductListBean) msg.obj;
                loadingMore = false;
                // A reply with fewer than 10 items is the only place that calls
                // setEnableLoadMore(false); onRefresh calls setEnableLoadMore(true) again.
                if (bean.getData().size() < 10) {
                    refreshLayout.setEnableLoadMore(false);
                }
                if (productAdapter != null) {
                    // The same pageIndex == 1 flag goes to both toItems and setData, so the first
                    // page is treated differently from the pages that follow it.
                    productAdapter.setData(ProductListAdapter.toItems(bean, pageIndex == 1), pageIndex == 1);
                }
            } else if (msg.what == 200 && msg.obj instanceof VipCommonBean) {
                VipCommonBean bean = (VipCommonBean) msg.obj;
                if (bean.getCode() == 1) {
                    showToast("添加成功");
                    loadCartCount();
                } else {
                    showToast(bean.getMsg());
                }
            } else if (msg.what == 200 && msg.obj instanceof VipOrderPreCreateBean) {
                VipOrderPreCreateBean bean = (VipOrderPreCreateBean) msg.obj;
                // A pre-create succeeds on code 0, while a cart update succeeds on code 1 in the
                // branch above.
                if (bean.getCode() == 0) {
                    Intent intent = new Intent(getBaseContext(), OrderCreateActivity.class);
                    intent.putExtra("dataBean", bean);
                    startActivity(intent);
                } else {
                    showToast(bean.getMsg());
                }
            } else if (msg.what == 200 && msg.obj instanceof NoticeCountBean) {
                NoticeCountBean bean = (NoticeCountBean) msg.obj;
                Log.i("info2", bean.toString());
                // On code 0 the VIP fields are saved on the user row and announced, then the
                // global cart and follow counts are taken from count3 and count4;
                // CART_COUNT_CHANGED is also caught by this screen's onMessage to redraw the
                // badge.
                if (bean.getCode() == 0) {
                    try {
                        user.setVipTime(bean.getEntityObject().getTime());
                        user.setExpireMin(bean.getEntityObject().getExpireMin());
                        user.setActiveMsg(bean.getEntityObject().getActiveMsg());
                        AppGlobals.dbUtils.update(user, "vipTime", "expireMin", "activeMsg");
                        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    AppGlobals.cartCount = bean.getEntityObject().getCount3();
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.CART_COUNT_CHANGED));
                    AppGlobals.followCount = bean.getEntityObject().getCount4();
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.FOLLOW_COUNT_CHANGED));
                }
            } else {
                // Only a pending load-more steps the page back: with pageIndex 2, a load-more asks
                // for page 3, and on failure pageIndex returns to 2, so the next load-more asks
                // for page 3 again.
                if (loadingMore) {
                    pageIndex--;
                    loadingMore = false;
                }
                showToast("操作失败");
            }
        }
    };

    /**
     * The from code rides along to the login screen and returns as the name of the USER_LOGGED_IN
     * event, which onMessage uses to pick the action to replay.
     */
    private boolean checkLoggedIn(String from) {
        if (user == null) {
            startActivity(new Intent(this, NewLoginActivity.class).putExtra("from", from));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks for the notice counts only when a user is stored; the reply updates the cart badge
     * through the NoticeCountBean branch.
     */
    private void loadCartCount() {
        if (user != null) {
            VipApi.getNoticeCount(user.getUserid(), handler);
        }
    }

    @OnClick(R.id.shopping)
    private void onCartClicked(View view) {
        if (checkLoggedIn("B002")) {
            startActivity(new Intent(this, MyCartItemActivity.class));
        }
    }

    private void initViews() {
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // A count of 0 hides the badge instead of showing "0".
        if (AppGlobals.cartCount == 0) {
            cartCountView.setVisibility(View.GONE);
        } else {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText("" + AppGlobals.cartCount);
        }

        // The title bar starts fully transparent and the scroll listener below fades it in.
        titleBarView.setAlpha(0);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        productList.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new ProductListAdapter(this, new ArrayList<>());
        productAdapter.setListener(this);
        productList.setAdapter(productAdapter);
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Fade the title bar in as the list scrolls down
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                // Alpha grows linearly with the offset: 100 pixels down gives 0.5 and 200 pixels
                // gives 1.
                titleBarView.setAlpha(scrollOffset / 200f);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout rl) {
                // A refresh restarts from page 1, puts the title bar back to transparent and
                // enables load-more again, undoing what a short page turned off.
                scrollOffset = 0;
                titleBarView.setAlpha(0);
                pageIndex = 1;
                refreshLayout.setEnableLoadMore(true);
                loadProducts();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout rl) {
                // The page number is raised before the request and loadingMore marks it, so the
                // failure branch knows to lower it again.
                pageIndex++;
                loadingMore = true;
                loadProducts();
            }
        });
        // Starts a refresh after 300 ms, which runs onRefresh and loads the first page.
        refreshLayout.autoRefresh(300);
    }

    private void loadProducts() {
        VipApi.searchProducts(pageIndex, "", handler);
    }

    @Override
    public void onItemClick(VipProductListBean.Data data) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", data.getId());
        startActivity(intent);
    }

    @Override
    public void onBuyClick(VipProductListBean.Data data) {
        if (data == null) {
            return;
        }

        if (checkLoggedIn("B003")) {
            // Builds the product string from the product's id, e.g. id 57 gives "57:1".
            String productInfo = data.getId() + ":1";
            // The handler hides the loading dialog on any reply.
            showLoading();
            VipApi.preCreateOrder(user.getUserid(), productInfo, handler);
        } else {
            // Remembered so the action can be retried after login
            selectedProduct = data;
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @Override
    public void onBannerClick() {
        finish();
    }

    @Override
    public void onCartClick(VipProductListBean.Data data) {
        if (data == null) {
            return;
        }

        if (checkLoggedIn("B004")) {
            VipApi.updateCartItem(user.getUserid(), data.getId(), 1, 0, handler);
        } else {
            selectedProduct = data;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_book_store);
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final IdNamePair event) {
        if (event.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            // After 300 ms the user is reloaded from AppGlobals.dbUtils, then the event's name
            // picks the action to replay: B002 opens the cart, B003 buys and B004 adds the kept
            // product to the cart.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    user = null;
                    try {
                        user = AppGlobals.dbUtils.findFirst(User.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ("B002".equals(event.getName())) {
                        onCartClicked(null);
                    } else if ("B003".equals(event.getName())) {
                        onBuyClick(selectedProduct);
                    } else if ("B004".equals(event.getName())) {
                        onCartClick(selectedProduct);
                    }
                }
            }, 300);
        } else if (event.getId() == AppGlobals.EventIds.CART_COUNT_CHANGED) {
            // Redraws the badge with the same rule that initViews uses.
            if (AppGlobals.cartCount == 0) {
                cartCountView.setVisibility(View.GONE);
            } else {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText("" + AppGlobals.cartCount);
            }
        }
    }

    @OnClick(R.id.title_bar)
    public void titleBar(View view) {
    }
}
