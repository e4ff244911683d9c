/*
 * Shows one ebook's detail page and lets the user read it, share it, collect it, or go to a
 * membership screen. The book id comes from the launching intent. A detail request goes through
 * the shared RequestDispatcher, whose result arrives in onResult; that result fills the header,
 * footer and adapter, and then triggers a request for the recommended list. Collect state is kept
 * in a local LocalCollect table keyed by book id, user id and data type 0, and is synced to the
 * server over a direct HTTP POST. Login events from EventBus refresh the collect state and,
 * depending on the "from" tag the login screen was opened with, replay the pending action.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.request.VipEbookDetailApi;
import app.net.request.VipEbookTuijianListApi;
import app.util.StringUtils;
import app.util.ToastUtils2;
import app.util.PrefUtils;
import app.news.adapter.EbookDetailAdapter;
import app.api.VipApi;
import app.json.EntityJsonParser;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.base.AppGlobals;
import app.event.IdNamePair;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.revision2020.activity.ReadPDFActivity;
import com.beldevo.client.revision2020.activity.ShareActivity;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.vip.http.bean.VipEbookDetailBean;
import com.beldevo.client.vip.http.bean.VipEbookTuijianListBean;
import com.beldevo.client.vip.http.bean.VipUserCheckLoginStatusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookDetailActivity extends BaseBDMDActivity
        implements EbookDetailAdapter.OnAboutClickListener {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.try_read)
    private LinearLayout tryReadLayout;
    @ViewInject(R.id.try_collect)
    private LinearLayout collectLayout;
    @ViewInject(R.id.foot_action)
    private TextView footActionView;
    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;
    /**
     * Bound to the same try_collect id as collectLayout, so both fields hold the one view;
     * onMessage passes this one to collect after a login.
     */
    @ViewInject(R.id.try_collect)
    private LinearLayout secondCollectLayout;

    /**
     * Created in initData, so it is null until then; the null checks in the lifecycle callbacks
     * cover calls made before that point.
     */
    private EbookDetailAdapter adapter;

    /**
     * Read from the "id" extra in initData, with -1 meaning the extra is absent, and reused for
     * every query, request and collect record on this screen.
     */
    private int ebookId;

    private Animation showAnimation, hideAnimation;

    /**
     * Stays null until the first detail result arrives; share, collect, footAction and tryRead all
     * return early while it is null.
     */
    private VipEbookDetailBean.Data detail;

    private DbUtils dbUtils;
    // ids of requests still waiting for a result
    private List<Long> pendingRequestIds = new ArrayList<>();

    /**
     * The first User row in the local database, or null when nobody is logged in; initData and
     * refreshCollectState read it again so it follows logins.
     */
    private User user = null;

    /**
     * Gets the result of VipApi.checkLoginStatus on the main thread. Only what 200 with a status
     * bean is handled, and only status code 0 acts: it posts a logout event, tells the user the
     * account is signed in on another device, opens the login screen and closes this page.
     */
    private Handler loginHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what== 200){
                if(msg.obj instanceof VipUserCheckLoginStatusBean){
                    VipUserCheckLoginStatusBean statusBean = (VipUserCheckLoginStatusBean)msg.obj;
                    Log.i("info2", statusBean.toString());
                    int code = statusBean.getCode();
                    switch (code){
                        case 0:
                            EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.LOGOUT_REQUESTED));
                            showToast("当前账号在其他设备上登录,请重新登录");
                            startActivity(new Intent(getBaseContext(), NewLoginActivity.class));
                            finish();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Selects the collect view when a LocalCollect row exists for this book, the current user and
     * data type 0. With no user, the view keeps its previous selection.
     */
    private  void refreshCollectState(){
        try {
            user = dbUtils.findFirst(User.class);
            if (user != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", ebookId)
                        .and("userId", "=", user.getUserid())
                        .and("dataType", "=", 0));
                collectLayout.setSelected(collect != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after ViewUtils.inject and after dbUtils is created, because it uses the injected
     * views and queries the database. A missing id closes the screen before any request is sent.
     */
    private void initData() {
        if (getIntent() != null) {
            ebookId = getIntent().getIntExtra("id", -1);
        }

        if (ebookId == -1) {
            finish();
            return;
        }

        try {
            user = dbUtils.findFirst(User.class);
            if (user != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", ebookId)
                        .and("userId", "=", user.getUserid())
                        .and("dataType", "=", 0));
                collectLayout.setSelected(collect != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Each call builds a fresh empty adapter, so running initData again after a login starts
        // the list over before the new detail result fills it.
        detailRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        adapter = new EbookDetailAdapter(this, new ArrayList());
        adapter.setListener(this);
        detailRecycler.setAdapter(adapter);

        requestDetail(ebookId);
        initAnimations();
        // The login-status check runs only for users whose utype is 10; its result goes to
        // loginHandler.
        if(user!=null && user.getUtype()==10){
            VipApi.checkLoginStatus(PrefUtils.getString(this, "uuid"), user.getUserid(), loginHandler);
        }
    }

    /**
     * showAnimation slides a view up from one of its own heights below its place into that place
     * over 300 ms, and hideAnimation slides it back down by the same distance.
     */
    private void initAnimations() {
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(300);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        hideAnimation.setDuration(300);
    }

    /**
     * Sends an empty userid when no one is logged in. Unlike the recommend request, this one shows
     * the loading indicator, and onResult hides it.
     */
    private void requestDetail(int id) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(VipEbookDetailApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("userid", user == null ? "" : user.getUserid());
        config.setParams(params);
        // The current time is the request id passed to the dispatcher.
        // pendingRequestIds later matches results by this value.
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
        showLoading();
    }

    /**
     * Called only from onResult after a detail result is handled, so recommendations always load
     * after the detail rows.
     */
    private void requestRecommendList(int id) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(VipEbookTuijianListApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("userid", user==null?"":user.getUserid());
        config.setParams(params);
        long requestId = System.currentTimeMillis();
        config.setRequestId(requestId);
        pendingRequestIds.add(requestId);
        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Called by the RequestDispatcher for each finished request and switched to the UI thread
     * before any view is touched. A result is used only if its id is still in pendingRequestIds,
     * and the id is removed the first time it matches.
     */
    @Override
    public void onResult(Class requestType, long requestId, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the null check, so a failed request still hides the loading
                // indicator.
                dismissLoading();
                if (result == null) {
                    return;
                }

                if (requestType == VipEbookDetailApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);
                        VipEbookDetailBean bean = (VipEbookDetailBean) result;
                        detail = bean.getData();
                        titleView.setText(detail.getName());
                        // A long press copies the trimmed title text to the clipboard and shows a
                        // confirmation toast.
                        titleView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                TextView tv = (TextView)v;
                                ClipboardManager clipboard =
                                        (ClipboardManager) baseContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(tv.getText().toString().trim());
                                ToastUtils2.showToast(baseContext, "复制标题成功");
                                return true;
                            }
                        });
                        // Both branches hide the try-read row and use the same color. Only the
                        // label differs: an empty allfile gets the membership label, and a file
                        // URL gets the start-reading label. footAction uses the same allfile test
                        // to choose where a tap goes.
                        if (TextUtils.isEmpty(detail.getAllfile())) {
                            tryReadLayout.setVisibility(View.GONE);
                            footActionView.setBackgroundColor(Color.parseColor("#42C8C7"));
                            footActionView.setText("开通会员");
                        } else {
                            tryReadLayout.setVisibility(View.GONE);
                            footActionView.setBackgroundColor(Color.parseColor("#42C8C7"));
                            footActionView.setText("开始阅读");
                        }
                        if (adapter != null) {
                            // The flag is true for the detail rows and false for the recommend
                            // rows. On the list screen, true marks the first page.
                            adapter.updateItems(EbookDetailAdapter.fromDetail(bean), true);
                        }
                        requestRecommendList(ebookId);
                    }
                } else if (requestType == VipEbookTuijianListApi.class) {
                    if (pendingRequestIds.contains(requestId)) {
                        pendingRequestIds.remove(requestId);
                        VipEbookTuijianListBean listBean = (VipEbookTuijianListBean) result;
                        if (adapter != null) {
                            adapter.updateItems(EbookDetailAdapter.fromRecommend(listBean), false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAboutClick(VipEbookTuijianListBean.Data item) {
        Intent intent = new Intent(getBaseContext(), EbookDetailActivity.class);
        intent.putExtra("id", item.getId());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.back)
    public void back(View view) {
        // The adapter's web view is cleared before the page closes.
        if (adapter != null) {
            adapter.clearWebView();
        }
        finish();
    }

    @OnClick(R.id.share)
    public void share(View view) {
        if (detail == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.store.example/members/book_" +
                detail.getId() + ".html");
        intent.putExtra("share_title", detail.getName());
        intent.putExtra("share_des", "示例网零售研究中心倾力出品，欢迎订阅");
        intent.putExtra("share_image", detail.getPic());
        startActivity(intent);
    }

    /**
     * A logged-out user is sent to login tagged "D01", and onMessage replays this call after
     * login. When the view is already selected, the local row is read, for its server collect id,
     * and then deleted. A non-null collect therefore means removal (action "1" with houseID), and
     * a null one means adding (action "0").
     */
    @OnClick(R.id.try_collect)
    public void collect(View view) {
        if (user != null) {
            if (detail == null) {
                return;
            }
            try {
                LocalCollect collect = null;
                if (view.isSelected()) {
                    collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                            .where("dataId", "=", ebookId)
                            .and("userId", "=", user.getUserid())
                            .and("dataType", "=", 0));
                    dbUtils.delete(LocalCollect.class,
                            WhereBuilder.b("dataId", "=", ebookId)
                                    .and("userId", "=", user.getUserid())
                                    .and("dataType", "=", 0));
                }
                // The selection flips right away without waiting for the server, so the view shows
                // the new state even if the POST later fails.
                view.setSelected(!view.isSelected());
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                if (collect != null) {
                    params.addBodyParameter("houseID", collect.getCollectId() + "");
                }
                params.addBodyParameter("contentID", ebookId + "");
                params.addBodyParameter("title", detail.getName());
                params.addBodyParameter("action", collect != null ? "1" : "0");
                params.addBodyParameter("userId", user.getUserid());
                params.addBodyParameter("type", "99");
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        "http://newapi.store.example/api/store/house", params, new CollectCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "D01"));
        }
    }

    /**
     * Handles the collect POST response. The body is parsed off the main thread, so the database
     * write does not block the UI.
     */
    public class CollectCallback extends RequestCallBack<String> {

        @Override
        public void onSuccess(final ResponseInfo<String> response) {
            Log.i("info2", response.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        String error = EntityJsonParser.getErrorMessage(jsonObject);
                        // An empty error message means success. Only a numeric "Msg" is saved as a
                        // new LocalCollect row; a parse or database failure leaves the local table
                        // as it is.
                        if ("".equals(error)) {
                            // on success "Msg" carries the server-side collect id
                            String data = jsonObject.getString("Msg");
                            if (StringUtils.isNumeric(data)) {
                                int collectId = Integer.parseInt(data);
                                dbUtils.save(new LocalCollect(collectId, ebookId, 0, user.getUserid()));
                            }
                        }
                    } catch (JSONException | DbException e) {

                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }

    /**
     * The same allfile test as onResult decides the action. With a file, the full reader opens
     * with the book's word count as length. Without one, a logged-out user goes to login tagged
     * "D02", and a logged-in user goes to the membership page with type "99" and this book id, and
     * this page closes.
     */
    @OnClick(R.id.foot_action)
    public void footAction(View view) {
        if (detail == null) {
            return;
        }
        if (!TextUtils.isEmpty(detail.getAllfile())) {
            Intent intent = new Intent(this, ReadPDFActivity.class);
            intent.putExtra("title", detail.getName());
            intent.putExtra("download_url", detail.getAllfile());
            intent.putExtra("length", detail.getWordNum());
            intent.putExtra("dataBean", detail);
            startActivity(intent);
        } else {
            if(user==null){
                startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "D02"));
            } else {
                Intent intent = new Intent(getBaseContext(), BeldevoVipActivity.class);
                intent.putExtra("type", "99");
                intent.putExtra("id", ebookId + "");
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Opens the reader on the same file as footAction but with a fixed length of 5 instead of the
     * word count.
     */
    @OnClick(R.id.try_read)
    public void tryRead(View view) {
        if (detail == null) {
            return;
        }

        Intent intent = new Intent(this, ReadPDFActivity.class);
        intent.putExtra("title", detail.getName());
        intent.putExtra("download_url", detail.getAllfile());
        intent.putExtra("length", 5);
        intent.putExtra("dataBean", detail);
        startActivity(intent);
    }

    /**
     * EventBus and dispatcher registration come first, so login events and request results can
     * reach this page. dbUtils and view injection must come before initData, which uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_detail_activity);
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        dbUtils = DbUtils.create(daoConfig);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the listener stops dispatcher results from reaching views after the page
        // is destroyed. The EventBus unregister is guarded, so it is skipped when this page is not
        // registered.
        RequestDispatcher.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair pair) {
        if (pair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshCollectState();
            if("D01".equals(pair.getName())){
                collect(secondCollectLayout);
            } else if("D02".equals(pair.getName())){
                initData();
            }
        }
    }

    /**
     * The adapter's web view is paused, resumed and stopped in step with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resumeWebView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopWebView();
        }
    }
}
