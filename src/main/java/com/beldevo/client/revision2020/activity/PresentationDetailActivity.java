/*
 * Shows the detail screen for one report, picked by the integer "id" extra, and handles its
 * reading, collecting, sharing and WeChat purchase actions. initData loads the stored user and
 * queues a detail request on the shared RequestDispatcher. onResult matches each response by its
 * API class and send time against timeStamps, and a detail response then queues the buyer-photo,
 * related-item and view-count requests. The detail's type and num choose the footer button and
 * trial entry. Login, payment and session replies come back through EventBus, a broadcast receiver
 * and a main-thread Handler, and all of them update detailData and purchased.
 */
package com.beldevo.client.revision2020.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.json.EntityJsonParser;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.PreBuyUserPhotoApi;
import app.net.request.PreRelevantApi;
import app.net.request.PreViewNumApi;
import app.net.request.PreWXRewardApi;
import app.net.request.PresentationDetailApi;
import app.ui.adapter.PresentationAdapter;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.util.HtmlTextUtils;
import app.util.PrefUtils;
import app.util.StringUtils;
import app.util.ToastUtils2;
import app.api.VipApi;

import com.github.siyamed.shapeimageview.RoundedImageView;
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
import com.beldevo.client.network.domain.bean.PreBuyUserPhotoBean;
import com.beldevo.client.network.domain.bean.PreRelevantBean;
import com.beldevo.client.network.domain.bean.PreWXRewardBean;
import com.beldevo.client.network.domain.bean.PresentationDetailBean;
import com.beldevo.client.revision2020.entity.LocalCollect;
import com.beldevo.client.vip.http.bean.VipUserCheckLoginStatusBean;
import com.beldevo.client.vip.ui.activity.BeldevoVipActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's item listener, so tapping a related item reopens this screen for that
 * item.
 */
public class PresentationDetailActivity extends BaseBDMDActivity implements PresentationAdapter.PresentationItemListener {
    
    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.try_read)
    private LinearLayout tryReadLayout;
    @ViewInject(R.id.try_collect)
    private LinearLayout tryCollectLayout;
    @ViewInject(R.id.foot_action)
    private TextView footActionView;
    @ViewInject(R.id.detail_pay_layout)
    private LinearLayout payLayout;
    @ViewInject(R.id.pay_url)
    private RoundedImageView payUrlImage;
    @ViewInject(R.id.pay_title)
    private TextView payTitleView;
    @ViewInject(R.id.pay_yetai)
    private TextView payIndustryView;
    @ViewInject(R.id.pay_time)
    private TextView payTimeView;
    @ViewInject(R.id.pay_text)
    private TextView payTextView;
    @ViewInject(R.id.pay_action)
    private TextView payActionView;

    /**
     * Injected from the same view id as tryCollectLayout, so both fields point at one view;
     * onMessage passes it to collect, which reads and flips its selected state.
     */
    @ViewInject(R.id.try_collect)
    private LinearLayout collectButton;

    /**
     * Report id from the launching intent; -1 means the extra was missing, and initData finishes
     * the activity in that case.
     */
    private int dataId;
    /**
     * Null until the detail response arrives; every click handler that reads it returns early
     * while it is null.
     */
    private PresentationDetailBean.DataBean detailData;
    private PresentationAdapter detailAdapter;
    private DbUtils dbUtils;
    private Animation showAnimation, hideAnimation;
    /**
     * Created at most once by registerPayReceiver and unregistered in onDestroy.
     */
    private PayResultReceiver payResultReceiver;

    // send times of the requests whose results are still expected
    private List<Long> timeStamps = new ArrayList<>();
    /**
     * Null when no User row is stored locally; the actions that need an account open
     * NewLoginActivity in that case.
     */
    private User currentUser = null;
    /**
     * Set when the detail response's num is 1 or when a successful pay broadcast arrives;
     * footAction uses it to block a second pre-order of a type 1 item.
     */
    private boolean purchased;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentation_detail_activity);
        // Registered before initData queues the first request so that its response reaches
        // onResult; both registrations are undone in onDestroy.
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        dbUtils = DbUtils.create(daoConfig);
        // Fills the @ViewInject fields and binds the @OnClick methods; initData touches those
        // views, so it has to come after this call.
        ViewUtils.inject(this);
        initData();
    }

    /**
     * Reads the id, restores the collect state, sets up the list and sends the detail request.
     * onMessage calls this again after a login started from the membership button, so every step
     * has to tolerate a second run.
     */
    private void initData() {
        if (getIntent() != null) {
            dataId = getIntent().getIntExtra("id", -1);
        }
        if (dataId == -1) {
            finish();
            return;
        }

        // registerPayReceiver returns early when a receiver already exists, so a second initData
        // run does not register twice.
        registerPayReceiver();

        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                // A local row that matches this id, this user and dataType 0 means the item is
                // already collected, and the collect button is shown as selected.
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", dataId)
                        .and("userId", "=", currentUser.getUserid())
                        .and("dataType", "=", 0));
                tryCollectLayout.setSelected(collect != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        detailRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // The adapter starts empty; the detail response fills it with the report content, and the
        // related response adds the related items.
        detailAdapter = new PresentationAdapter(this, new ArrayList<>());
        detailAdapter.setListener(this);
        detailRecycler.setAdapter(detailAdapter);

        // currentUser is already loaded at this point, so the request carries the user id; when
        // there is no user, an empty userid is sent.
        sendDetailRequest(dataId);
        createAnimations();

    }

    private void createAnimations() {
        // Slides the pay panel up from one panel height below its place to its place over 300 ms;
        // hideAnimation runs the reverse, from its place down by one height.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation
                .RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(300);
    }

    @Override
    public void onItemClick(PreRelevantBean.DataBean dataBean) {
        // Opens the tapped item in a new instance and finishes this one, so browsing related items
        // does not stack up screens.
        startActivity(new Intent(getBaseContext(), PresentationDetailActivity.class).putExtra("id", dataBean.getId()));
        finish();
    }

    @Override
    public void onResult(final Class type, final long timeStamp, final Object o) {

        // Every branch below updates views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading indicator is dismissed on every result, including null results and
                // results meant for other screens.
                dismissLoading();

                if (o == null) {
                    return;
                }

                if (type == PresentationDetailApi.class && timeStamps.contains(timeStamp)) {
                    // timeStamp is a long, so it is boxed to Long and remove(Object) drops the
                    // matching value instead of treating it as an index.
                    timeStamps.remove(timeStamp);

                    final PresentationDetailBean data = (PresentationDetailBean) o;

                    detailData = data.getData();

                    titleView.setText(detailData.getTitle());
                    // A long press copies the trimmed title to the clipboard and shows a toast.
                    titleView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            TextView textView = (TextView) v;
                            ClipboardManager manager = (ClipboardManager) getBaseContext().getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            manager.setText(textView.getText().toString().trim());
                            ToastUtils2.showToast(getBaseContext(), "复制标题成功");
                            return true;
                        }
                    });
                    // A num of 1 marks the item as already bought by this user; the type 1 branch
                    // below also reads num to choose its footer label.
                    purchased = data.getNum() == 1;
                    // Type 0 offers direct reading with no trial entry.
                    if (detailData.getType() == 0) {
                        tryReadLayout.setVisibility(View.GONE);
                        footActionView.setBackgroundColor(Color.parseColor("#42C8C7"));
                        footActionView.setText("开始阅读");
                    } else if (detailData.getType() == 1) {
                        if (data.getNum() == 0) {
                            tryReadLayout.setVisibility(View.VISIBLE);
                            footActionView.setBackgroundColor(Color.parseColor("#FE765E"));
                            footActionView.setText("预购报告");
                            bindDetailViews();
                        } else {
                            tryReadLayout.setVisibility(View.VISIBLE);
                            footActionView.setBackgroundColor(Color.parseColor("#FE765E"));
                            footActionView.setText("已预购");
                        }
                    } else if (detailData.getType() == 2) {
                        if (currentUser != null && currentUser.getUtype() == 10) {
                            ((VipApi) null).checkLoginStatus
                                    (PrefUtils.getString(getBaseContext(), "uuid"), currentUser.getUserid(),
                                            messageHandler);
                        }

                        if (TextUtils.isEmpty(detailData.getAllfile())) {
                            tryReadLayout.setVisibility(View.GONE);
                            footActionView.setBackgroundColor(Color.parseColor("#42C8C7"));
                            footActionView.setText("开通会员");
                            bindDetailViews();
                        } else {
                            tryReadLayout.setVisibility(View.GONE);
                            footActionView.setBackgroundColor(Color.parseColor("#42C8C7"));
                            footActionView.setText("开始阅读");
                        }

                    }

                    if (detailAdapter != null) {
                        detailAdapter.setItems(PresentationAdapter.fromPresentationDetail(data), true);
                    }

                    // Type 0 items skip the buyer-photo request; the related and view-count
                    // requests are sent for every type.
                    if (detailData.getType() != 0)
                        sendBuyerPhotoRequest(dataId);
                    // These requests are queued back to back and can share one millisecond stamp.
                    // Each branch checks the type and removes a single occurrence, so each
                    // response still uses up exactly one entry.
                    sendRelevantRequest(detailData.getIndustryInt(), detailData.getLabel());
                    sendViewCountRequest(dataId);
                    // When the screen is opened from the order list, the footer action runs at
                    // once, as if the user had tapped it.
                    if ("my_order".equals(getIntent().getStringExtra("from"))) {
                        footAction(null);
                    }
                } else if (type == PreBuyUserPhotoApi.class && timeStamps.contains(timeStamp)) {
                    timeStamps.remove(timeStamp);

                    if (detailAdapter != null) {
                        PreBuyUserPhotoBean photos = (PreBuyUserPhotoBean) o;
                        detailAdapter.setHeadPhotos(photos);
                    }
                } else if (type == PreRelevantApi.class && timeStamps.contains(timeStamp)) {
                    timeStamps.remove(timeStamp);

                    PreRelevantBean data = (PreRelevantBean) o;
                    // Finds the current report in the related list and removes it, so the screen
                    // does not list itself; only the first match is removed.
                    int currentDataPosition = -1;
                    for (int i = 0; i < data.getData().size(); i++) {
                        if (data.getData().get(i).getId() == dataId) {
                            currentDataPosition = i;
                            break;
                        }
                    }

                    if (currentDataPosition != -1) {
                        data.getData().remove(currentDataPosition);
                    }

                    if (detailAdapter != null) {
                        detailAdapter.setItems(PresentationAdapter.fromRelevantBean(data), false);
                    }
                } else if (type == PreViewNumApi.class && timeStamps.contains(timeStamp)) {
                    // The view-count response carries nothing to display, so only its stamp is
                    // cleared.
                    timeStamps.remove(timeStamp);
                } else if (type == PreWXRewardApi.class && timeStamps.contains(timeStamp)) {
                    timeStamps.remove(timeStamp);
                    PreWXRewardBean data = (PreWXRewardBean) o;
                    // On code 0 the entity's payment fields go to startWxPay; any other code shows
                    // the server's msg.
                    if (data.getCode() == 0) {
                        startWxPay(data.getEntityObject());
                    } else {
                        showToast(data.getMsg());
                    }
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void back(View view) {
        // Clears the adapter's catalog before the screen finishes.
        if (detailAdapter != null) {
            detailAdapter.clearCatalog();
        }
        finish();
    }

    @OnClick(R.id.try_collect)
    public void collect(View view) {
        if (currentUser != null) {
            if (detailData == null) {
                return;
            }
            try {
                LocalCollect localCollect = null;
                if (view.isSelected()) {
                    localCollect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                            .where("dataId", "=", dataId)
                            .and("userId", "=", currentUser.getUserid())
                            .and("dataType", "=", 0));
                    dbUtils.delete(LocalCollect.class, WhereBuilder.b("dataId", "=", dataId)
                            .and("userId", "=", currentUser.getUserid())
                            .and("dataType", "=", 0));
                }
                // The selection flips at once, before the server responds.
                view.setSelected(!view.isSelected());

                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                // houseID is sent only for a removal, where the deleted row supplied the collect
                // id.
                if (localCollect != null)
                    params.addBodyParameter("houseID", "" + localCollect.getCollectId());
                params.addBodyParameter("contentID", "" + dataId);
                params.addBodyParameter("title", detailData.getTitle());
                params.addBodyParameter("action", localCollect != null ? "1" : "0");
                params.addBodyParameter("userId", currentUser.getUserid());
                params.addBodyParameter("type", "92");
                params.addBodyParameter("fvtag", detailData.getPreOrData() == 1 ? "1" : "0");
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/retailnews/house",
                        params, new CollectCallback());
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from", "501"));
        }
    }

    @OnClick(R.id.foot_action)
    public void footAction(View view) {
        if (detailData == null) {
            return;
        }
        if (detailData.getType() == 0 || (detailData.getType() == 2 && !TextUtils.isEmpty
                (detailData.getAllfile()))) {
            Intent intent = new Intent(this, ReadPDFActivity.class);
            intent.putExtra("title", detailData.getTitle());
            intent.putExtra("download_url", detailData.getAllfile());
            intent.putExtra("length", detailData.getLength());
            intent.putExtra("dataBean", detailData);
            startActivity(intent);
        } else if (detailData.getType() == 2 && TextUtils.isEmpty(detailData.getAllfile())) {
            if (currentUser == null) {
                startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra("from",
                        "503"));
            } else {
                Intent intent = new Intent(getBaseContext(), BeldevoVipActivity.class);
                intent.putExtra("type", "92");
                intent.putExtra("id", "" + dataId);
                startActivity(intent);
                finish();
            }
        } else if (detailData.getType() == 1 && purchased) {
            showToast("已预购");
        } else {
            if (currentUser != null) {
                showPayLayout();
            } else {
                startActivity(new Intent(getBaseContext(), NewLoginActivity.class).putExtra
                        ("from", "502"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && payLayout.getVisibility() == View.VISIBLE) {
            hidePayLayout();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair pair) {
        if (pair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            refreshCollectState();

            if ("501".equals(pair.getName())) {
                collect(collectButton);
            } else if ("502".equals(pair.getName())) {
                footAction(null);
            } else if ("503".equals(pair.getName())) {
                initData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (detailAdapter != null) {
            detailAdapter.pauseCatalog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (detailAdapter != null) {
            detailAdapter.resumeCatalog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (detailAdapter != null) {
            detailAdapter.stopCatalogLoading();
        }
    }

    @OnClick(R.id.pay_action)
    public void payAction(View view) {
        if (detailData == null) {
            return;
        }

        if (detailData.getType() == 1) {
            sendWxRewardRequest(detailData.getFee(), currentUser);
        } else if (detailData.getType() == 2) {
            sendWxRewardRequest(detailData.getFee(), currentUser);
        }
    }

    @OnClick(R.id.pay_back)
    public void payBack(View view) {
        hidePayLayout();
    }

    @OnClick(R.id.share)
    public void share(View view) {
        if (detailData == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", "http://m.retailnews.example/share/Presentation.aspx?id=" + detailData.getId());
        intent.putExtra("share_title", detailData.getTitle());
        intent.putExtra("share_des", StringUtils.isEmpty(detailData.getShare()) ?
                "晨星资讯零售研究中心倾力出品，欢迎订阅" : detailData.getShare());
        intent.putExtra("share_image", detailData.getCoverpic());
        startActivity(intent);
    }

    @OnClick(R.id.try_read)
    public void tryRead(View view) {
        if (detailData == null) {
            return;
        }
        Intent intent = new Intent(this, ReadPDFActivity.class);
        intent.putExtra("title", detailData.getTitle());
        intent.putExtra("download_url", detailData.getTrialfile());
        intent.putExtra("length", 5);
        intent.putExtra("dataBean", detailData);
        startActivity(intent);
    }

    /**
     * Fills the pay panel with the cover, title, industry, a date and the price. Type 1 uses
     * addtime and the purchase label; other types use estimatetime and the pre-order label.
     */
    private void bindDetailViews() {
        if (detailData == null) {
            return;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Covers are cached on disk but not in memory and decoded as ARGB_4444, with a single
        // placeholder for loading, empty and failed images.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
        imageLoader.displayImage(detailData.getCoverpic(), payUrlImage, imageOptions);
        payTitleView.setText(detailData.getTitle());
        payIndustryView.setText(detailData.getIndustry());
        if (detailData.getType() == 1) {
            // split("T")[0] keeps the text before the first T, and a value without a T is kept
            // whole.
            payTimeView.setText(detailData.getAddtime().split("T")[0]);
            // The six-character label puts the fee's digits at index 6. For a fee of 99 the length
            // is 2, so the end argument is 9, one past the trailing unit character at index 8.
            payTextView.setText(HtmlTextUtils.makeColored("购买价格: " + detailData.getFee() + "元", "#FF6A4F", 6, String.valueOf(detailData.getFee()).length() + 7));
        } else {
            payTimeView.setText(detailData.getEstimatetime().split("T")[0]);
            payTextView.setText(HtmlTextUtils.makeColored("预购价格: " + detailData.getFee() + "元", "#FF6A4F", 6, String.valueOf(detailData.getFee()).length() + 7));
        }
    }

    /**
     * Posts the content id to the payment check endpoint with no callback, so its reply is never
     * read.
     */
    private void checkWxPay(String contentId) {

        HttpUtils httpUtils = new HttpUtils();

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("id", contentId);

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://newapi.retailnews.example/api/retailnews/L_CheckWXPay", requestParams, null);
    }

    private void hidePayLayout() {
        payLayout.setVisibility(View.GONE);
        payLayout.startAnimation(hideAnimation);
    }

    /**
     * Repeats initData's lookup so that a user who has just logged in sees the collect state for
     * their own account; nothing changes when no user is found.
     */
    private void refreshCollectState() {
        try {
            currentUser = dbUtils.findFirst(User.class);
            if (currentUser != null) {
                LocalCollect collect = dbUtils.findFirst(Selector.from(LocalCollect.class)
                        .where("dataId", "=", dataId)
                        .and("userId", "=", currentUser.getUserid())
                        .and("dataType", "=", 0));
                tryCollectLayout.setSelected(collect != null);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the pay result broadcast. From API 33 the flag form of registerReceiver marks
     * the receiver as not exported, so only this app's broadcasts reach it.
     */
    private void registerPayReceiver() {
        if (payResultReceiver != null) {
            return;
        }
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter("com.beldevo.im.wxapi.payresult");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }

    /**
     * Each send helper builds a RequestConfig with the target API class and params, uses the
     * current time as the request id, and records that time in timeStamps so onResult accepts the
     * reply. It then queues the request on the shared dispatcher.
     */
    private void sendBuyerPhotoRequest(int id) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(PreBuyUserPhotoApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        config.setParams(params);
        long currentTime = System.currentTimeMillis();
        config.setRequestId(currentTime);

        timeStamps.add(currentTime);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * Asks for items related by industry number and label; the current item can still come back in
     * the list and is removed in onResult.
     */
    private void sendRelevantRequest(int type, String label) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(PreRelevantApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("industryInt", String.valueOf(type));
        params.put("label", label);
        params.put("preid", "" + dataId);
        config.setParams(params);
        long currentTime = System.currentTimeMillis();
        config.setRequestId(currentTime);

        timeStamps.add(currentTime);

        RequestDispatcher.getInstance().enqueue(config);
    }

    private void sendViewCountRequest(int contentId) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(PreViewNumApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(contentId));
        config.setParams(params);
        long currentTime = System.currentTimeMillis();
        config.setRequestId(currentTime);

        timeStamps.add(currentTime);

        RequestDispatcher.getInstance().enqueue(config);
    }

    /**
     * totalfee is the price times 100 as text, so a fee of 12 is sent as 1200. currentUser has to
     * be non-null, because its id and name are read without a check.
     */
    private void sendWxRewardRequest(int detailPrice, User currentUser){
        RequestConfig config = new RequestConfig();
        config.setTargetType(PreWXRewardApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("totalfee", "" + detailPrice * 100);
        params.put("trade_type","APP");
        params.put("drawee", currentUser.getUserid());
        params.put("drawname", currentUser.getNetname());
        params.put("payee", "retailnews");
        params.put("payname", "晨星资讯");
        params.put("objectId", "" + dataId);
        params.put("cmtype", "92");
        config.setParams(params);
        long currentTime = System.currentTimeMillis();
        config.setRequestId(currentTime);

        timeStamps.add(currentTime);

        RequestDispatcher.getInstance().enqueue(config);
        showLoading();
    }

    /**
     * Runs after initData has loaded currentUser, and shows the loading indicator that onResult
     * dismisses.
     */
    private void sendDetailRequest(int id) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(PresentationDetailApi.class);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("userid", currentUser == null ? "" : currentUser.getUserid());
        config.setParams(params);
        long currentTime = System.currentTimeMillis();
        config.setRequestId(currentTime);

        timeStamps.add(currentTime);

        RequestDispatcher.getInstance().enqueue(config);
        showLoading();
    }

    private void showPayLayout() {
        payLayout.setVisibility(View.VISIBLE);
        payLayout.startAnimation(showAnimation);
    }

    /**
     * Copies the server's prepay fields one by one into a WeChat PayReq and sends it through the
     * SDK; a null entity sends nothing.
     */
    private void startWxPay(PreWXRewardBean.EntityObject wxReward) {
        if (wxReward == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getBaseContext(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq payReq = new PayReq();
        payReq.appId = wxReward.getAppid();
        payReq.partnerId = wxReward.getPartnerid();
        payReq.prepayId = wxReward.getPrepayid();
        payReq.packageValue = wxReward.get_package();
        payReq.nonceStr = wxReward.getNoncestr();
        payReq.timeStamp = wxReward.getTimestamp();
        payReq.sign = wxReward.getSign();
        api.sendReq(payReq);
    }

    /**
     * Runs on the main looper and handles the session-check reply. A message with what 200 that
     * carries a status bean with code 0 posts a logout request, shows a toast, opens login and
     * finishes this screen; other messages do nothing.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                if (msg.obj instanceof VipUserCheckLoginStatusBean) {
                    VipUserCheckLoginStatusBean vipUserCheckLoginStatusBean = (VipUserCheckLoginStatusBean) msg.obj;
                    Log.i("info2", vipUserCheckLoginStatusBean.toString());
                    if (vipUserCheckLoginStatusBean.getCode() == 0) {
                        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.LOGOUT_REQUESTED));

                        showToast("当前账号在其他设备上登录,请重新登录");
                        startActivity(new Intent(getBaseContext(), NewLoginActivity.class));
                        finish();
                    }
                }

            }

        }
    };

    /**
     * Handles the collect reply. When the JSON has an empty error message and its Msg is numeric,
     * Msg is saved as the collect id of a new local row for this item and user. The database write
     * runs in the background, and parse errors, database errors and HTTP failures are ignored.
     */
    public class CollectCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(final ResponseInfo<String> responseInfo) {
            Log.i("info2", responseInfo.result);
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsObj = new JSONObject(responseInfo.result);
                        if ("".equals(EntityJsonParser.getErrorMessage(jsObj))) {
                            String collectId = jsObj.getString("Msg");
                            if (StringUtils.isNumeric(collectId)) {
                                int collectId2 = Integer.parseInt(collectId);
                                dbUtils.save(new LocalCollect(collectId2, dataId, 0, currentUser.getUserid()));
                            }
                        }
                    } catch (JSONException | DbException e) {
                    }
                }
            });
        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    }

    /**
     * A result extra of 1 counts as success: the pay panel closes, purchased is set, the footer
     * switches to its bought label, buynum goes up by one, the payment is checked on the server
     * and the buyer photos are reloaded. Any other value, including a missing extra, shows a
     * failure toast.
     */
    public class PayResultReceiver extends BroadcastReceiver {

        private PayResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int resultID = intent.getIntExtra("result", 0);

            if (resultID == 1) {
                showToast("购买成功");

                hidePayLayout();

                purchased = true;
                if (detailData != null && detailData.getType() == 1)
                    footActionView.setText("已预购");
                if (detailData != null && detailData.getType() == 2) {
                    tryReadLayout.setVisibility(View.GONE);
                    footActionView.setBackgroundColor(Color.parseColor("#42C8C7"));
                    footActionView.setText("阅读报告");
                }
                if (detailData != null)
                    detailData.setBuynum(detailData.getBuynum() + 1);
                checkWxPay(dataId + "");
                sendBuyerPhotoRequest(dataId);
            } else {
                showToast("购买失败");
            }

            // Stops an ordered broadcast from going on to lower-priority receivers.
            abortBroadcast();
        }
    }

}
