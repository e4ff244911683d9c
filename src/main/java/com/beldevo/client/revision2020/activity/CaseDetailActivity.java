/*
 * Shows the detail of one case named by the "id" extra. onCreate registers with the shared
 * RequestDispatcher, injects views, then initViews sets up an empty adapter and enqueues a
 * CaseDetailApi request tracked in pendingRequests. onResult stores the result, shows the title
 * with long-press copy, enables the footer and fills the adapter. The footer then opens the case's
 * download link for permitted users. Pause, resume and stop are forwarded to the adapter's web
 * view, and back clears the adapter before finishing.
 */
package com.beldevo.client.revision2020.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.download.RequestDispatcher;
import app.net.task.RequestConfig;
import app.network.api.CaseDetailApi;
import app.ui.adapter.CaseDetailAdapter;
import app.util.ToastUtils2;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.v2.CaseDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 方案详情
 */
public class CaseDetailActivity extends BaseBDMDActivity {

    @ViewInject(R.id.detail_recycler)
    private RecyclerView detailRecycler;

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.foot_action)
    private TextView footActionView;

    /**
     * Set from the "id" extra; -1 means no case and closes the screen.
     */
    private int caseId;


    /**
     * Created in initViews only when an id is present, so it stays null if the screen finished
     * early, which the lifecycle methods check.
     */
    private CaseDetailAdapter adapter;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Ids of detail requests still awaiting their result; ignores results whose id is absent.
     */
    private List<Long> pendingRequests = new ArrayList<>();

    /**
     * Null until the detail result arrives; footAction checks it.
     */
    private CaseDetailBean detailBean;

    @OnClick(R.id.top_back)
    public void back(View v) {
        // Clears the adapter's content before the screen closes.
        if (adapter != null) {
            adapter.clearContent();
        }
        finish();
    }

    @OnClick(R.id.top_share)
    public void share(View v) {

    }

    @OnClick(R.id.foot_action)
    public void footAction(View v) {
        User user = null;
        try {
            // The first stored user is read from the local database; any failure leaves user null,
            // which counts as no permission.
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Allowed when utype is 3, or when utype is 7 and uright contains "yxqh".
        if (user != null &&
                (user.getUtype() == 3 || (user.getUtype() == 7 && user.getUright().contains("yxqh")))) {
            // Before the detail arrives a permitted click does nothing.
            if (detailBean == null) {
                return;
            }
            // The downfiles link is opened by whichever app handles ACTION_VIEW for that URI.
            Uri uri = Uri.parse(detailBean.getEntityObject().getDownfiles());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            showToast("您无查看权限");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_detail_activity);
        // Registered before initViews enqueues the request so the result reaches onResult.
        RequestDispatcher.getInstance().addListener(this);
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestDispatcher.getInstance().removeListener(this);
    }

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

    private void initViews() {
        if (getIntent() != null) {
            caseId = getIntent().getIntExtra("id", -1);
        }

        // Without an id the screen closes before any request is made.
        if (caseId == -1) {
            finish();
            return;
        }


        detailRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Starts empty; onResult fills it once the detail arrives.
        adapter = new CaseDetailAdapter(this, new ArrayList<>());
        detailRecycler.setAdapter(adapter);


        loadCaseDetail(caseId);

        initAnimations();
    }

    private void initAnimations() {
        // Slide in moves from one own height below up to place over 300 ms; slide out does the
        // reverse.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(300);

        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        slideOutAnimation.setDuration(300);
    }

    private void loadCaseDetail(int caseId) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(CaseDetailApi.class);

        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(caseId));
        config.setParams(map);

        // The send time serves as the request id that onResult matches.
        long ts = System.currentTimeMillis();
        config.setRequestId(ts);
        pendingRequests.add(ts);

        RequestDispatcher.getInstance().enqueue(config);

        // Dismissed in onResult when any result arrives.
        showLoading();
    }

    @Override
    public void onResult(final Class requestClass, final long requestId, final Object result) {
        // Results may arrive off the main thread and this code updates views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (result == null)
                    return;

                if (requestClass == CaseDetailApi.class) {
                    // Only the pending detail request is handled, once, and its id is then
                    // removed.
                    if (pendingRequests.contains(requestId)) {
                        pendingRequests.remove(requestId);

                        detailBean = (CaseDetailBean) result;
                        titleView.setText(detailBean.getEntityObject().getTitle());
                        titleView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                TextView textView = (TextView) v;
                                // Long-press copies the trimmed title to the clipboard and
                                // confirms with a toast.
                                ClipboardManager manager = (ClipboardManager) baseContext
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                manager.setText(textView.getText().toString().trim());
                                ToastUtils2.showToast(baseContext, "复制标题成功");
                                return true;
                            }
                        });

                        // The footer changes color and label once the detail exists, showing that
                        // reading is available.
                        footActionView.setBackgroundColor(Color.parseColor("#42C8C7"));
                        footActionView.setText("开始阅读");

                        if (adapter != null) {
                            // The adapter rows are rebuilt from the loaded detail.
                            adapter.refreshItems(CaseDetailAdapter.buildItems(detailBean), true);
                        }
                    }
                }
            }
        });
    }
}
