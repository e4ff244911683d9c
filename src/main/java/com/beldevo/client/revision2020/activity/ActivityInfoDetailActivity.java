/*
 * Shows one activity's details fetched by id and lets the user share it, sign up, or log in first.
 * initData reads the id extra, configures the WebView and enqueues a request through
 * RequestDispatcher. onResult accepts only responses whose request id this screen issued, stores
 * the bean, price and title, and calls showDetail to fill the views. The stored detailBean, price
 * and activityTitle are what share and commit read later, so both depend on the response having
 * arrived. A login finished elsewhere comes back as an EventBus message that retries commit.
 */
package com.beldevo.client.revision2020.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.AppGlobals;
import app.event.IdNamePair;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.net.request.ActivityInfoDetailApi;
import app.util.HtmlTextUtils;
import app.util.ToastUtils2;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.ActivityInfoDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityInfoDetailActivity extends BaseBDMDActivity {

    @ViewInject(R.id.ac_pic)
    private ImageView picView;

    @ViewInject(R.id.ac_title)
    private TextView titleView;

    @ViewInject(R.id.ac_time)
    private TextView timeView;

    @ViewInject(R.id.ac_place)
    private TextView placeView;

    @ViewInject(R.id.ac_content)
    private WebView contentWebView;

    @ViewInject(R.id.ac_commit)
    private LinearLayout commitLayout;
    @ViewInject(R.id.ac_commit_tv)
    private TextView commitTextView;

    /**
     * Holds the System.currentTimeMillis values used as request ids at enqueue time; onResult
     * handles a response only while its id is still listed and then removes it, so responses for
     * other listeners of the shared dispatcher, and repeats, are ignored.
     */
    private List<Long> pendingRequests = new ArrayList<>();

    private int activityId;

    /**
     * Stays 0 when the response carries an empty price string, and is forwarded unchanged to the
     * signup screen by commit.
     */
    private float price;//会议价格
    private String activityTitle;//会议标题

    /**
     * Null until the first matching response arrives, which is why share checks it before reading.
     */
    private ActivityInfoDetailBean detailBean;

    private void initData() {
        if (getIntent() != null) {
            // A missing "id" extra leaves -1, which is still sent as the query id.
            activityId = getIntent().getIntExtra("id", -1);
        }

        // The WebView must be configured before loadDetail, because showDetail later loads the
        // response content into it.
        setupWebView(contentWebView);

        loadDetail();
    }

    private void setupWebView(WebView _contentWebView) {
        final WebSettings settings = _contentWebView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources whenever present, even if expired, and
        // goes to the network only otherwise.
        settings
                .setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(false);

        _contentWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    final String url) {
                // Only all-lowercase or all-uppercase suffixes match, so a link ending in "Jpg" or
                // ".jpeg" is opened in BrowserActivity.
                if (url.endsWith("jpg") || url.endsWith("JPG")
                        || url.endsWith("png") || url.endsWith("PNG")) {
                    // image links are not opened
                } else {
                    final Intent intent = new Intent(baseContext,
                            BrowserActivity.class);
                    intent.putExtra("url", url);
                    baseContext.startActivity(intent);
                }
                // Returning true for every URL keeps the WebView itself from ever navigating away
                // from the detail page, so tapping an image link does nothing.
                return true;
            }

        });
    }

    private void loadDetail() {
        // The indicator shown here is hidden at the start of onResult, before the null check, so
        // it closes even when the result is null.
        this.showLoading();

        RequestConfig config = new RequestConfig();
        config.setTargetType(ActivityInfoDetailApi.class);
        Map<String, String> query = new HashMap<>();
        query.put("id", String.valueOf(activityId));
        config.setParams(query);

        long timeStamp = System.currentTimeMillis();
        config.setRequestId(timeStamp);
        pendingRequests.add(timeStamp);
        RequestDispatcher.getInstance().enqueue(config);
    }

    private void showDetail(ActivityInfoDetailBean detailBean) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60).cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();

        // Every field in showDetail comes from the first element of getData(), so the list must
        // hold at least one entry.
        String imgUrl = detailBean.getData().get(0).getAcpicture2();

        imageLoader.displayImage(imgUrl, picView, options);

        titleView.setText(detailBean.getData().get(0).getActitle());
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView textView = (TextView) v;
                // Long-pressing the title copies its trimmed text to the clipboard and confirms
                // with a toast.
                ClipboardManager cmb = (ClipboardManager) baseContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(textView.getText().toString().trim());

                ToastUtils2.showToast(baseContext, "复制标题成功");
                return true;
            }
        });

        // Keeps only the part before "T" and turns dashes into dots, so a value shaped
        // "YYYY-MM-DDThh:mm:ss" becomes "YYYY.MM.DD", and the view reads "begin-end".
        String beginDate = detailBean.getData().get(0).getAcbegindate().split("T")[0].replaceAll("-", ".");
        String endDate = detailBean.getData().get(0).getAcenddate().split("T")[0].replaceAll("-", ".");
        timeView.setText(beginDate + "-" + endDate);

        placeView.setText(detailBean.getData().get(0).getAcplace());

        // The template in AppGlobals.darkDetailHtml carries the placeholder "&&&&&&", which is
        // replaced by the content after HtmlTextUtils.wrapImagesAsLinks; with a null base URL,
        // relative links in the content have nothing to resolve against.
        contentWebView.loadDataWithBaseURL(null,
                AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(detailBean.getData().get(0).getAccontent())),
                "text/html", "utf-8", null);

        // Status 1 replaces the commit label, turns off clicking on the commit layout and grays
        // its background; any other status leaves the layout as inflated.
        if(detailBean.getData().get(0).getStatus()==1){
            commitTextView.setText("已结束");
            commitLayout.setClickable(false);
            commitLayout.setBackgroundResource(R.color.dark_gray);
        }
    }

    @Override
    public void onResult(final Class targetType, final long requestId, final Object result) {
        // Everything inside touches views, so it is posted to the UI thread with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();

                if (result == null) {
                    return;
                }

                if (targetType == ActivityInfoDetailApi.class) {
                    if (pendingRequests.contains(requestId)) {
                        pendingRequests.remove(Long.valueOf(requestId));
                        detailBean = (ActivityInfoDetailBean) result;
                        if(!TextUtils.isEmpty(detailBean.getData().get(0).getAcprice())){
                            // A non-empty price string is parsed as a float, for example "199.00"
                            // gives 199.0; an empty one keeps the previous value.
                            price = Float.parseFloat(detailBean.getData().get(0).getAcprice());
                        }

                        activityTitle = detailBean.getData().get(0).getActitle();
                        showDetail(detailBean);

                    }
                }
            }
        });
    }

    @OnClick(R.id.ac_back)
    public void back(View v){
        // Replaces the rendered page with an empty document before the activity finishes.
        contentWebView.loadData("", "text/html; charset=UTF-8", null);
        finish();
    }

    @OnClick(R.id.ac_share)
    public void share(View v){
        // Share needs the URL and title from the response, so it does nothing until the detail has
        // loaded.
        if (detailBean == null) {
            return;
        }
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        intent.putExtra("share_url", detailBean.getData().get(0).getAcurl());
        intent.putExtra("share_title", detailBean.getData().get(0).getActitle());
        // The description reuses the formatted date range and place already shown in the views,
        // joined by a space.
        intent.putExtra("share_des", timeView.getText().toString() + " " + placeView.getText().toString());
        startActivity(intent);
    }

    @OnClick(R.id.ac_commit)
    public void commit(View v){
        try {
            // The first stored User decides the path: if one exists, signup opens with price, id,
            // user data and title; if none exists, NewLoginActivity opens tagged "from" = "701",
            // which onMessage matches to resume here after login. Any exception from the lookup is
            // printed and swallowed, so the user stays on this screen.
            User user = AppGlobals.dbUtils.findFirst(User.class);
            if(user!=null){
                Intent intent = new Intent(getBaseContext(), ActivitySignupActivity.class);
                intent.putExtra("price", price);
                intent.putExtra("id", activityId);
                intent.putExtra("userid", user.getUserid());
                intent.putExtra("netname", user.getNetname());
                intent.putExtra("title", activityTitle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getBaseContext(), NewLoginActivity.class);
                intent.putExtra("from", "701");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject must follow setContentView so the annotated views exist, and both must
        // precede initData, which uses contentWebView; the dispatcher listener is also added
        // before initData enqueues the request.
        setContentView(R.layout.activity_detail_activity);
        EventBus.getDefault().register(this);
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
        // EventBus is unregistered only if still registered, pairing with the register call in
        // onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair idNamePair) {
        // Only a login event named "701", the tag commit sets when it opens NewLoginActivity,
        // replays commit; commit ignores its View argument, so null is passed.
        if (idNamePair.getId() == AppGlobals.EventIds.USER_LOGGED_IN) {
            if ("701".equals(idNamePair.getName())) {
                commit(null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause is public only from API 11, so older levels reach it by reflection, and
        // any failure is only printed.
        if (Build.VERSION.SDK_INT >= 11) {
            this.contentWebView.onPause();
        } else {
            try {
                WebView.class.getMethod("onPause").invoke(contentWebView,
                        (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause, resuming the WebView directly from API 11 or by reflection below it.
        if (Build.VERSION.SDK_INT >= 11) {
            this.contentWebView.onResume();
        } else {
            try {
                WebView.class.getMethod("onResume").invoke(contentWebView,
                        (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load still in progress once the screen is no longer visible.
        contentWebView.stopLoading();
    }
}
