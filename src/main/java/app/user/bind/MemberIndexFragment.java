/*
 * Member home screen. Pulling to refresh requests the index data; VipIndexAdapter turns the reply
 * into list items, and taps on those items open the matching activities. The stored user is handed
 * to the adapter and reloaded 300 ms after login, logout and user-info events, on the main-thread
 * handler. Cart and notice counts are fetched at start, after login and whenever the fragment is
 * shown again. Their reply updates the user's VIP fields and the global counts, and the
 * CART_COUNT_CHANGED event then updates the badge. Actions that need a login go through checkLogin
 * with a tag, and onMessage resumes only A002.
 */
package app.user.bind;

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
import app.news.adapter.VipIndexAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.ArticleDetailActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.revision2020.activity.PresentationDetailActivity;
import com.beldevo.client.vip.http.bean.NoticeCountBean;
import com.beldevo.client.vip.http.bean.VipIndexBean;
import com.beldevo.client.vip.ui.activity.BookStoreActivity;
import com.beldevo.client.vip.ui.activity.BusinessListActivity;
import com.beldevo.client.vip.ui.activity.EbookDetailActivity;
import com.beldevo.client.vip.ui.activity.EbookListActivity;
import com.beldevo.client.vip.ui.activity.BeldevoVipActiveActivity;
import com.beldevo.client.vip.ui.activity.BeldevoVipActivity;
import com.beldevo.client.vip.ui.activity.MyCartItemActivity;
import com.beldevo.client.vip.ui.activity.ProductDetailActivity;
import com.beldevo.client.vip.ui.activity.ReportListActivity;
import com.beldevo.client.vip.ui.activity.ResourceListActivity;
import com.beldevo.client.vip.ui.activity.SpecialListActivity;
import com.beldevo.client.vip.ui.activity.TranslateListActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the adapter's listener; each callback below handles one kind of tap in the index
 * list.
 */
public class MemberIndexFragment extends BaseFragment implements VipIndexAdapter.ItemListener{

    @ViewInject(R.id.refresh)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.content_list)
    private RecyclerView contentList;
    @ViewInject(R.id.shopping_num)
    private TextView shoppingNum;

    private VipIndexAdapter adapter;

    /**
     * User read from the shared database; null means logged out, and it is handed to the adapter
     * that way too.
     */
    private User user = null;

    /**
     * Bound to the main looper so replies can update views. Every reply ends the refresh
     * animation; failed or unknown replies do nothing else.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (refreshLayout != null){
                refreshLayout.finishRefresh();
            }
            if (msg.what == 200 && msg.obj instanceof VipIndexBean) {
                VipIndexBean dataBean = (VipIndexBean) msg.obj;
                if (adapter != null) {
                    // Items are rebuilt from the whole reply and replace the list; there is no
                    // paging because load-more stays disabled.
                    adapter.setItems(VipIndexAdapter.buildItems(dataBean));
                }
            }else if (msg.what == 200 && msg.obj instanceof NoticeCountBean){
                NoticeCountBean dataBean = (NoticeCountBean)msg.obj;
                Log.i("info2",dataBean.toString());
                if (dataBean.getCode() == 0) {
                    // A database failure is only logged, so the counts below are still updated and
                    // posted.
                    try {
                        user.setVipTime(dataBean.getEntityObject().getTime());
                        user.setExpireMin(dataBean.getEntityObject().getExpireMin());
                        user.setActiveMsg(dataBean.getEntityObject().getActiveMsg());
                        AppGlobals.dbUtils.update(user, "vipTime", "expireMin", "activeMsg");
                        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.USER_INFO_CHANGED));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // Subscribers read cartCount from the global when 10008 arrives, so it must
                    // be set before the post.
                    AppGlobals.cartCount = dataBean.getEntityObject().getCount3();

                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.CART_COUNT_CHANGED));
                    AppGlobals.followCount = dataBean.getEntityObject().getCount4();
                    EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.FOLLOW_COUNT_CHANGED));
                }
            }
        }
    };

    /**
     * Returns true when a user is loaded. Otherwise it opens the login screen with source as the
     * "from" extra and returns false.
     */
    private boolean checkLogin(String source) {
        if (null == user) {
            startActivity(new Intent(getContext(), NewLoginActivity.class).putExtra("from",source));
            return false;
        }
        return true;
    }

    /**
     * Nothing is sent while logged out. The reply updates the user's VIP fields and the global
     * cart and follow counts.
     */
    private void loadCart(){
        if (null != user) {
            VipApi.getNoticeCount(user.getUserid(), handler);
        }
    }

    @OnClick(R.id.shopping_num)
    private void onCartClicked(View view){
        // A002 is the tag onMessage matches to open the cart after login.
        if (checkLogin("A002")){
            startActivity(new Intent(getContext(), MyCartItemActivity.class));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.link_member_index,null);
        // Fields must be injected before initViews reads them.
        ViewUtils.inject(this,view);

        initViews();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pending delayed work such as the posts in onHiddenChanged and refreshUserInfo is dropped
        // here.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Counts are refetched each time the fragment is shown again. The fetch is posted on the
        // handler 500 ms later, so onDestroyView can drop it.
        if (!hidden){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCart();
                }
            },500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event){
        // Reloads the user, pushes it to the adapter, fetches counts and then resumes the cart
        // tap. Clearing user first means a failed read leaves null rather than the old user.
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
                    adapter.setUser(user);
                    adapter.notifyDataSetChanged();

                    loadCart();

                    // resume the action that asked for login
                    if ("A002".equals(event.getName())){
                        onCartClicked(null);
                    }

                }
            },300);

        }
        else if (event.getId() == AppGlobals.EventIds.LOGOUT_REQUESTED){
            refreshUserInfo();
        }
        else if (event.getId() == AppGlobals.EventIds.USER_INFO_CHANGED){
            refreshUserInfo();
        }
        else if (event.getId() == AppGlobals.EventIds.CART_COUNT_CHANGED){
            // Hidden at zero, otherwise the count as text, so 5 shows "5".
            if(AppGlobals.cartCount == 0) {
                shoppingNum.setVisibility( View.GONE );
            } else {
                shoppingNum.setVisibility( View.VISIBLE );
                shoppingNum.setText(AppGlobals.cartCount+"");
            }
        }
    }

    /**
     * The stored user is read before the adapter is built because the adapter takes it at
     * construction. The method then starts the first index load and a count fetch.
     */
    private void initViews(){

        try {
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The badge starts from the global count, which other screens may already have set.
        if(AppGlobals.cartCount == 0) {
            shoppingNum.setVisibility( View.GONE );
        } else {
            shoppingNum.setVisibility( View.VISIBLE );
            shoppingNum.setText(AppGlobals.cartCount+"");
        }

        refreshLayout.setEnableRefresh(true);
        // The index comes as one page, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new VipIndexAdapter(getContext(),user,new ArrayList<>());
        contentList.setAdapter(adapter);
        adapter.setListener(this);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadIndex();
            }
        });

        // Starts the first load; the refresh listener calls loadIndex when the refresh fires 300
        // ms later.
        refreshLayout.autoRefresh(300);

        loadCart();
    }

    /**
     * Reloads the user 300 ms later and redraws every row, since the adapter holds its own
     * reference to the user. A failed read leaves the user null.
     */
    private void refreshUserInfo(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                user = null;
                try {
                    user = AppGlobals.dbUtils.findFirst(User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.setUser(user);
                adapter.notifyDataSetChanged();
            }
        },300);
    }

    private void loadIndex(){
        // Without a stored user, the index request goes out with an empty id instead of being
        // skipped.
        String userid = "";
        if (null != user){
            userid = user.getUserid();
        }
        VipApi.getVipIndex(userid,handler);
    }

    @Override
    public void onItemClick(VipIndexBean.Data item) {
        // The content type picks the screen: 1 opens an article, 2 a presentation and 4 an ebook,
        // each with the item id as "id". Type 3 and any other value open nothing.
        if (item.getCtype() == 1){
            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
            intent.putExtra("id",item.getId());
            startActivity(intent);
        }else if (item.getCtype() == 2){
            Intent intent = new Intent(getActivity(), PresentationDetailActivity.class);
            intent.putExtra("id",item.getId());
            startActivity(intent);
        }else if (item.getCtype() == 3){
            // type 3 opens nothing
        }else if (item.getCtype() == 4){
            Intent intent = new Intent(getActivity(), EbookDetailActivity.class);
            intent.putExtra("id",item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onBookClick(VipIndexBean.Data1 item) {
        // Book entries open the same product detail screen that the book store list uses.
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("id",item.getId());
        startActivity(intent);
    }

    @Override
    public void onOpenVipClick() {
        startActivity(new Intent(getContext(),BeldevoVipActivity.class));
    }

    @Override
    public void onLoginClick() {
        // Opens login only when no user is loaded. A001 has no resume branch in onMessage, so
        // after login only the user reload and count fetch run.
        checkLogin("A001");
    }

    @Override
    public void onColumnClick() {
        startActivity(new Intent(getContext(),SpecialListActivity.class));
    }

    @Override
    public void onMasterClick() {

    }

    @Override
    public void onTranslateClick() {
        startActivity(new Intent(getContext(), TranslateListActivity.class));
    }

    @Override
    public void onRenewClick() {
        startActivity(new Intent(getContext(),BeldevoVipActiveActivity.class));
    }

    @Override
    public void onResourceClick() {
        startActivity(new Intent(getContext(),ResourceListActivity.class));
    }

    @Override
    public void onBeautifulClick() {
        startActivity(new Intent(getContext(), BusinessListActivity.class));
    }

    @Override
    public void onGoBooksClick() {
        // The go-books and book store entries both open the same BookStoreActivity.
        startActivity(new Intent(getContext(),BookStoreActivity.class));
    }

    @Override
    public void onBookstoreClick() {
        startActivity(new Intent(getContext(),BookStoreActivity.class));
    }

    @Override
    public void onEbookClick() {
        startActivity(new Intent(getContext(),EbookListActivity.class));
    }

    @Override
    public void onReportClick() {
        startActivity(new Intent(getContext(),ReportListActivity.class));
    }
}
