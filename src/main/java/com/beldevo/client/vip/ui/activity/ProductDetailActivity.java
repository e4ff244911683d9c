/*
 * Shows one product's details, identified by the integer "id" intent extra, and lets the user buy
 * it, add it to the cart, share it or contact support. setupViews enqueues a detail request
 * through RequestDispatcher, and onResult fills the title and the adapter when a matching result
 * arrives. The VipApi calls report back through the main-thread handler, which branches on the
 * bean type it receives. Cart and buy actions need a stored User. Without one they open login with
 * a tag, and the USER_LOGGED_IN event replays the action that tag names. The cart badge follows
 * AppGlobals.cartCount, both at setup and on every CART_COUNT_CHANGED event.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.VipProductDetailApi;
import app.util.ToastUtils2;
import app.api.VipApi;
import app.news.adapter.ProductDetailAdapter;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.revision2020.activity.ShareActivity;
import com.beldevo.client.vip.http.bean.NoticeCountBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.beldevo.client.vip.http.bean.VipProductDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductDetailActivity extends BaseBDMDActivity {

    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.shopping_num)
    private TextView shoppingNumView;

    private int productId;

    private DbUtils dbUtils;

    /**
     * 进出动画
     */
    private Animation inAnimation, outAnimation;

    private VipProductDetailBean detailBean;

    private ProductDetailAdapter adapter;

    /**
     * IDs of detail requests this screen has enqueued. onResult only accepts a VipProductDetailApi
     * result whose ID is in this list, and it removes the ID when it does.
     */
    private List<Long> requestIds = new ArrayList<>();

    /**
     * Null means no logged-in user, so requireLogin sends the user to login. It is read from the
     * local database in setupViews and read again after the login event.
     */
    private User user = null;

    /**
     * Every message first dismisses the loading indicator. Only a message with what equal to 200
     * and one of the three bean types is handled. Anything else, including a null obj, ends in the
     * generic failure toast at the bottom.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            dismissLoading();
            if (msg.what == 200 && msg.obj  instanceof VipCommonBean) {
               VipCommonBean commentCreateBean = (VipCommonBean) msg.obj;
               // This branch treats code 1 as success, while the other two branches test for 0. On
               // success it refreshes the notice count, which in turn updates the cart badge.
               if (commentCreateBean.getCode() == 1) {
                   showToast("添加成功");
                   refreshUserData();
               } else {
                   showToast(commentCreateBean.getMsg());
               }
               return;
            }

            if (msg.what == 200 && msg.obj  instanceof VipOrderPreCreateBean) {
                VipOrderPreCreateBean dataBean = (VipOrderPreCreateBean) msg.obj;
                // On success the whole bean goes to the order-creation screen, and this screen is
                // finished so it is not left on the back stack behind it.
                if (dataBean.getCode() == 0) {
                    Intent intent = new Intent(getBaseContext(), OrderCreateActivity.class);
                    intent.putExtra("dataBean", dataBean);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(dataBean.getMsg());
                }
                return;
            }

            if (msg.what == 200 && msg.obj  instanceof NoticeCountBean) {
                NoticeCountBean countBean = (NoticeCountBean) msg.obj;
                Log.i("info2", countBean.toString());
                if (countBean.getCode() == 0) {
                    try {
                        // The three fields are copied onto the cached user, and only those columns
                        // are written to the database. The user-info event is posted only if the
                        // write does not throw.
                        user.setVipTime(countBean.getEntityObject().getTime());
                        user.setExpireMin(countBean.getEntityObject().getExpireMin());
                        user.setActiveMsg(countBean.getEntityObject().getActiveMsg());
                        AppGlobals.dbUtils.update(user, "vipTime", "expireMin", "activeMsg");
                        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The cart count comes from count3 and the follow count from count4. These run
                    // even if the database update above failed. Each change is posted so
                    // listeners, including this screen's own badge in onMessage, can refresh.
                    AppGlobals.cartCount = countBean.getEntityObject().getCount3();
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.CART_COUNT_CHANGED));
                    AppGlobals.followCount = countBean.getEntityObject().getCount4();
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.FOLLOW_COUNT_CHANGED));
                }
                return;
            }

            showToast("操作失败");
        }
    };

    /**
     * Returns false and opens login when no user is loaded. The tag travels as the "from" extra
     * and is matched later against the login event's name, so each caller's tag must also be
     * handled in onMessage.
     */
    private boolean requireLogin(String fromWhere) {
        if (user == null) {
            startActivity(new Intent(this, NewLoginActivity.class).putExtra("from", fromWhere));
            return false;
        }
        return true;
    }

    private void refreshUserData() {
        if (user != null) {
            // Does nothing when no user is logged in. The reply arrives in the handler as a
            // NoticeCountBean.
            VipApi.getNoticeCount(user.getUserid(), handler);
        }
    }

    @OnClick(R.id.shopping_cart)
    private void openCart(View view) {
        if (requireLogin("C002")) {
            startActivity(new Intent(this, MyCartItemActivity.class));
        }
    }

    private void setupViews() {
        if (getIntent() != null) {
            productId = getIntent().getIntExtra("id", -1);
        }
        // A missing "id" extra yields -1, and the screen closes before any view or network work is
        // done.
        if (productId == -1) {
            finish();
            return;
        }
        try {
            // If the read fails, user stays null and the actions behave as logged out.
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The badge is hidden at zero and otherwise shows the number. For example, a cart count of
        // 3 shows "3".
        if (AppGlobals.cartCount == 0) {
            shoppingNumView.setVisibility(View.GONE);
        } else {
            shoppingNumView.setVisibility(View.VISIBLE);
            shoppingNumView.setText("" + AppGlobals.cartCount);
        }
        detailRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter starts empty and is filled only in onResult once the detail arrives.
        adapter = new ProductDetailAdapter(this, new ArrayList<>());
        detailRecycler.setAdapter(adapter);
        requestProductDetail(productId);
        initAnimations();
    }

    /**
     * Both animations run 300 ms. inAnimation moves the view from one full height of itself below
     * its place (Y 1.0) up to its place (Y 0.0), and outAnimation does the reverse.
     */
    private void initAnimations() {
        // 从底部滑入
        inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        inAnimation.setDuration(300);

        // 向底部滑出
        outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        outAnimation.setDuration(300);

    }

    private void requestProductDetail(int pid) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setTargetType(VipProductDetailApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(pid));
        requestConfig.setParams(params);
        // The current time in milliseconds serves as the request ID. It is recorded before
        // enqueueing so it is already in the list when onResult checks it.
        long requestId = System.currentTimeMillis();
        requestConfig.setRequestId(requestId);
        requestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(requestConfig);
        // The loading indicator stays up until the first onResult call or handler message
        // dismisses it.
        showLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail_activity);
        // Both registrations happen before setupViews enqueues the request, so the result and
        // events are not missed. onDestroy undoes both.
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        // The local DbUtils built from daoConfig is used only for the first user read. Later reads
        // and writes go through AppGlobals.dbUtils.
        dbUtils = DbUtils.create(daoConfig);
        // Injection must come before setupViews, because it fills the view fields and binds the
        // OnClick methods.
        ViewUtils.inject(this);
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(final IdNamePair event) {
        if(event.getId() == AppGlobals.EventIds.USER_LOGGED_IN){
            // 登录后重新读取用户并继续之前的操作
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    user = null;
                    try {
                        user = AppGlobals.dbUtils.findFirst(User.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if ("C002".equals(event.getName())) {
                        openCart(null);
                    } else if ("C003".equals(event.getName())) {
                        goBuy(null);
                    } else if ("C004".equals(event.getName())) {
                        addToCart(null);
                    }
                }
            }, 300);
        } else if (event.getId() == AppGlobals.EventIds.CART_COUNT_CHANGED) {
            if (AppGlobals.cartCount == 0) {
                shoppingNumView.setVisibility(View.GONE);
            } else {
                shoppingNumView.setVisibility(View.VISIBLE);
                shoppingNumView.setText("" + AppGlobals.cartCount);
            }
        }
    }

    @OnClick(R.id.vip_back_product_detail)
    public void back(View view) {
        if (adapter != null) {
            // Clears the adapter's content before closing when the on-screen back button is used.
            adapter.clearContent();
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // The pause, resume and stop calls forward the activity lifecycle to the adapter's web
            // content.
            adapter.pauseWeb();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeWeb();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopWeb();
        }
    }

    @OnClick(R.id.vip_activity_detail_rushbuy)
    public void goBuy(View view) {
        if (requireLogin("C003")) {
            // The key is the product ID followed by ":1". For example, product 42 gives "42:1".
            String key = productId + ":1";
            showLoading();
            VipApi.preCreateOrder(user.getUserid(), key, handler);
        }
    }

    @OnClick(R.id.vip_product_put_car)
    public void addToCart(View view) {
        if (requireLogin("C004")) {
            // The handler receives the reply, and on success it toasts and refreshes the notice
            // count.
            VipApi.updateCartItem(user.getUserid(), productId, 1, 0, handler);
        }
    }

    @OnClick(R.id.share_product_detail)
    public void share(View view) {
        // Sharing is ignored until a product detail with data has been loaded.
        if (detailBean == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        // The share link, title and cover image all come from the loaded product. The description
        // is a fixed string.
        String shareUrl = "http://m.bookstore.example/members/bookstore_" + detailBean.getData().getId() + ".html";
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", detailBean.getData().getTitle());
        intent.putExtra("share_des", "星河网零售研究中心倾力出品，欢迎订阅");
        intent.putExtra("share_image", detailBean.getData().getCover());
        startActivity(intent);
    }

    @OnClick(R.id.vip_product_detail_kefu)
    public void goKefu(View view) {
        // 跳转到在线客服
        startActivity(new Intent(this, BeldevoVipKefuActivity.class));

    }

    @Override
    public void onResult(final Class targetType, final long requestId, final Object o) {
        // The listener may be called off the main thread, so all work is posted to the UI thread.
        // Every result dismisses loading, even results for other request types.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (o == null) {
                    // A null result returns here before its ID is removed, so the ID stays in
                    // requestIds.
                    return;
                }
                if (targetType == VipProductDetailApi.class) {
                    if (requestIds.contains(requestId)) {
                        // remove(Object) is used because requestId is boxed to Long, so the entry is
                        // removed by value rather than by index.
                        requestIds.remove(requestId);
                        // 请求到商品详情
                        if (((VipProductDetailBean) o).getData() == null) {
                            // A result with no data leaves detailBean unchanged, so sharing stays
                            // disabled if nothing had loaded before.
                            return;
                        }
                        detailBean = (VipProductDetailBean) o;
                        titleView.setText(detailBean.getData().getTitle());
                        // A long press copies the trimmed title to the clipboard.
                        titleView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                TextView textView = (TextView) v;
                                ClipboardManager cmb = (ClipboardManager) baseContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(textView.getText().toString().trim());
                                ToastUtils2.showToast(baseContext, "复制标题成功");
                                return true;
                            }
                        });

                        if (adapter != null) {
                            // Items are built from the whole detail bean and handed to the adapter
                            // with true.
                            adapter.setItems(ProductDetailAdapter.toItems(detailBean), true);
                        }
                    }
                }
            }
        });
    }

}
