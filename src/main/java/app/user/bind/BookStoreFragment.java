/*
 * Shows a paged, searchable product list with buy and add-to-cart actions, plus a cart badge.
 * Every VipApi request posts its reply to one main-thread handler. The handler ends the refresh or
 * load-more animation, closes any progress dialog, and then acts on the reply's bean type: product
 * page, cart update, order pre-creation or notice counts. Actions that need a user go through
 * checkLogin, which opens the login screen with a tag. The login event later carries a tag back,
 * and that resumes the pending action with the product kept in selectedProduct. Cart and follow
 * counts are shared through AppGlobals fields and EventBus events.
 */
package app.user.bind;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.event.IdNamePair;
import app.api.VipApi;
import app.news.adapter.ProductListAdapter;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.vip.http.bean.NoticeCountBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;
import com.beldevo.client.vip.http.bean.VipOrderPreCreateBean;
import com.beldevo.client.vip.http.bean.VipProductListBean;
import com.beldevo.client.vip.ui.activity.MyCartItemActivity;
import com.beldevo.client.vip.ui.activity.OrderCreateActivity;
import com.beldevo.client.vip.ui.activity.ProductDetailActivity;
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

/**
 * The fragment is the adapter's listener, so item, buy and cart taps in the list arrive in the
 * callbacks below.
 */
public class BookStoreFragment extends BaseFragment implements ProductListAdapter.ProductActionListener {

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.shopping_num)
    private TextView shoppingNum;

    private ProductListAdapter adapter;
    /**
     * Page index for the next product request. A pull-to-refresh resets it to 1, each load-more
     * adds one, and the handler replaces the list only when it is 1.
     */
    private int page = 1;
    /**
     * Stored user, or null when none is found; checkLogin treats null as logged out.
     */
    private User user = null;
    private DbUtils dbUtils;
    /**
     * Search term sent with every product request; search replaces it before starting a refresh.
     */
    private String keyword = "";

    private ProgressDialog progressDialog;

    /**
     * Product whose buy or cart action was interrupted by a login prompt; it is replayed when the
     * login event arrives.
     */
    private VipProductListBean.Data selectedProduct;

    /**
     * Bound to the main looper so replies from VipApi can touch views directly. Only messages with
     * what equal to 200 and one of four bean types are handled; anything else shows a failure
     * toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both animations are ended on every reply, whichever one is running, so a failed
            // reply still stops the spinner.
            if (refreshLayout != null){
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            dismissProgress();

            if (msg.what == 200 && msg.obj instanceof VipProductListBean) {
                VipProductListBean dataBean = (VipProductListBean) msg.obj;

                // A page shorter than 10 items counts as the last one. For example, if page 2
                // returns 4 items, load-more turns off until the next pull-to-refresh turns it
                // back on.
                if (dataBean.getData().size() < 10) {
                    refreshLayout.setEnableLoadMore(false);
                }

                if (adapter != null) {
                    // The second argument replaces the list for page 1 and appends for later
                    // pages.
                    adapter.setData(ProductListAdapter.toItems(dataBean, false), page == 1);
                }
            } else if (msg.what == 200 && msg.obj instanceof VipCommonBean) {
                VipCommonBean dataBean = (VipCommonBean) msg.obj;
                // Cart updates count code 1 as success, while order pre-creation and notice counts
                // use code 0. After a successful add, loadCart refetches the counts so the badge
                // follows.
                if (dataBean.getCode() == 1) {
                    showToast("添加成功");
                    loadCart();
                } else {
                    showToast(dataBean.getMsg());
                }
            }else if (msg.what == 200 && msg.obj instanceof VipOrderPreCreateBean){
                VipOrderPreCreateBean dataBean = (VipOrderPreCreateBean)msg.obj;
                if (dataBean.getCode() == 0){
                    // The whole pre-create reply travels to the order screen as the "dataBean"
                    // extra.
                    Intent intent = new Intent(getActivity(), OrderCreateActivity.class);
                    intent.putExtra("dataBean",dataBean);
                    startActivity(intent);
                }else {
                    showToast(dataBean.getMsg());
                }
            }else if (msg.what == 200 && msg.obj instanceof NoticeCountBean){
                NoticeCountBean dataBean = (NoticeCountBean)msg.obj;
                Log.i("info2",dataBean.toString());
                if (dataBean.getCode() == 0) {
                    // A database failure is only logged, so the cart and follow counts below are
                    // still updated and posted.
                    try {
                        user.setVipTime(dataBean.getEntityObject().getTime());
                        user.setExpireMin(dataBean.getEntityObject().getExpireMin());
                        user.setActiveMsg(dataBean.getEntityObject().getActiveMsg());
                        AppGlobals.dbUtils.update(user, "vipTime", "expireMin", "activeMsg");
                        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // cartCount is set before 10008 is posted because subscribers read the
                    // global rather than the event.
                    AppGlobals.cartCount = dataBean.getEntityObject().getCount3();

                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.CART_COUNT_CHANGED));
                    AppGlobals.followCount = dataBean.getEntityObject().getCount4();
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.FOLLOW_COUNT_CHANGED));
                }
            } else {
                showToast("操作失败");
            }
        }
    };

    /**
     * Returns true when a user is loaded. Otherwise it opens the login screen with source as the
     * "from" extra and returns false; the caller decides whether to keep work for later.
     */
    private boolean checkLogin(String source){
        if (null == user){
            startActivity(new Intent(getActivity(), NewLoginActivity.class).putExtra("from",source));
            return false;
        }
        return true;
    }

    /**
     * The reply updates the user's VIP fields and the global cart and follow counts. Nothing is
     * sent while logged out.
     */
    private void loadCart(){
        if (null != user) {
            VipApi.getNoticeCount(user.getUserid(), handler);
        }
    }

    @OnClick(R.id.shopping_num)
    private void onCartClicked(View view){
        // B002 is the tag onMessage matches to reopen the cart after login.
        if (checkLogin("B002")){
            startActivity(new Intent(getActivity(), MyCartItemActivity.class));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be injected before initViews, which reads the injected fields.
        View view = inflater.inflate(R.layout.vip_book_store_fragment,null);
        ViewUtils.inject(this,view);
        initViews();
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pending messages and callbacks are dropped with the view; the handler itself is kept so
        // a recreated view can post to it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event){
        // The reload runs 300 ms later on this fragment's handler, so onDestroyView drops it if
        // the view goes first. The user is cleared before the read so that a failed read leaves
        // null, not the previous user.
        if (event.getId() == AppGlobals.EventIds.USER_LOGGED_IN){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    user = null;
                    try {
                        user = AppGlobals.dbUtils.findFirst(User.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // resume the action that asked for login
                    if ("B002".equals(event.getName())){
                        onCartClicked(null);
                    } else if ("B003".equals(event.getName())){
                        onBuyClick(selectedProduct);
                    } else if ("B004".equals(event.getName())){
                        onCartClick(selectedProduct);
                    }
                }
            },300);
        }
        else if (event.getId() == AppGlobals.EventIds.CART_COUNT_CHANGED){
            // Same badge rule as initViews: hidden at zero, otherwise the count as text, so 3
            // shows "3".
            if(AppGlobals.cartCount == 0) {
                shoppingNum.setVisibility( View.GONE );
            } else {
                shoppingNum.setVisibility( View.VISIBLE );
                shoppingNum.setText(AppGlobals.cartCount+"");
            }
        }
    }

    /**
     * Reads the stored user, sets up the badge, refresh layout and adapter, and wires the refresh
     * listeners; it requests no products itself.
     */
    private void initViews(){
        try {
            // This opens its own DbUtils on the "beldevo2" database at version 2 instead of using
            // AppGlobals.dbUtils, while every later reload of the user uses the shared instance.
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(getContext());
            config.setDbName("beldevo2");
            config.setDbVersion(2);
            dbUtils = DbUtils.create(config);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if(AppGlobals.cartCount == 0) {
            shoppingNum.setVisibility( View.GONE );
        } else {
            shoppingNum.setVisibility( View.VISIBLE );
            shoppingNum.setText(AppGlobals.cartCount+"");
        }

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));

        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProductListAdapter(getActivity(), new ArrayList<>());
        adapter.setListener(this);
        contentList.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting page before the request makes the handler replace the list. Load-more
                // is re-enabled because a short page may have turned it off.
                page = 1;
                refreshLayout.setEnableLoadMore(true);
                loadProducts();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Page is raised before the request, so the reply's page == 1 check is false and
                // items are appended.
                page++;
                loadProducts();
            }
        });
    }

    private void loadProducts(){
        VipApi.searchProducts(page,keyword,handler);
    }


    /**
     * Does nothing when no dialog has been created.
     */
    public void dismissProgress(){
        if (null != progressDialog){
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the product detail screen with the product id as the "id" extra.
     */
    @Override
    public void onItemClick(VipProductListBean.Data item) {
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("id",item.getId());
        startActivity(intent);
    }

    @Override
    public void onBannerClick() {

    }

    /**
     * One dialog is created lazily and reused. Showing is skipped while it is already visible, so
     * repeated buy taps don't stack dialogs.
     */
    public void showProgress(){
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getContext());
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage("正在加载......");
            progressDialog.show();
        }
    }

    @Override
    public void onBuyClick(VipProductListBean.Data item) {
        // A null product is ignored, which covers a resumed purchase with no product kept.
        if (null == item){
            return;
        }
        if (checkLogin("B003")){
            // Order items are written as id and quantity joined by a colon; product 42 becomes
            // "42:1".
            String orderItems = item.getId()+":1";
            // The handler closes this dialog when any reply arrives.
            showProgress();
            VipApi.preCreateOrder(user.getUserid(),orderItems,handler);
        }else {
            // Kept so the login event tagged B003 can repeat the purchase.
            selectedProduct = item;
        }
    }

    public void search(String keyword){
        // The keyword is stored first so the refresh that follows searches with it.
        this.keyword = keyword;
        if(null != refreshLayout){
            // autoRefresh fires onRefresh after 600 ms, which resets to page 1 and loads with the
            // new keyword. When the view is not built yet, the refresh is started from a task
            // posted 600 ms later instead.
            refreshLayout.autoRefresh(600);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            },600);
        }
    }

    @Override
    public void onCartClick(VipProductListBean.Data item) {
        if (null == item){
            return;
        }
        // When no user is loaded, the product is kept so the login event tagged B004 can repeat
        // the add.
        if (checkLogin("B004")){
            VipApi.updateCartItem(user.getUserid(),item.getId(),1,0,handler);
        }else {
            selectedProduct = item;
        }
    }
}
