/*
 * Shows one company's details, fetched by the id passed in. initData reads the "id" and "title"
 * extras, shows the title and asks VipApi.getCompanyById for the company; the main-thread handler
 * hands the reply to fillDetail, which fills the labels and loads the logo. The detail button
 * opens BusinessDetailListActivity with the same id and title.
 */
package com.beldevo.client.vip.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.YetaiUtils;
import app.api.VipApi;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.CompanyGetByIdBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BusinessDetailActivity extends BaseBDMDActivity {

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.logo)
    private RoundedImageView logoView;

    @ViewInject(R.id.name)
    private TextView nameView;

    @ViewInject(R.id.time)
    private TextView timeView;

    @ViewInject(R.id.address)
    private TextView addressView;

    @ViewInject(R.id.num)
    private TextView numView;

    @ViewInject(R.id.people)
    private TextView peopleView;

    @ViewInject(R.id.yetai)
    private TextView yetaiView;

    /**
     * Shared ImageLoader instance, used for the logo with displayOptions.
     */
    private ImageLoader imageLoader;

    /**
     * Built in initData: one placeholder image serves for loading, empty URI and failure, images
     * are cached on disk but not in memory, and bitmaps are decoded as ARGB_4444.
     */
    private DisplayImageOptions displayOptions;

    private int companyId;

    private String titleText;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only a what of 200 carrying a CompanyGetByIdBean is handled; any other message is
            // dropped without a toast.
            if (msg.what == 200 && msg.obj instanceof CompanyGetByIdBean) {
                CompanyGetByIdBean bean = (CompanyGetByIdBean) msg.obj;
                fillDetail(bean);
            }
        }
    };

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        // A missing "id" extra gives -1, which is still sent to the server as the string "-1".
        companyId = getIntent().getIntExtra("id", -1);
        titleText = getIntent().getStringExtra("title");
        titleView.setText(titleText);

        // getCompanyById takes the id as a string, so the int is converted here.
        requestDetail(String.valueOf(companyId));
    }

    private void requestDetail(String id) {
        VipApi.getCompanyById(id, handler);
    }

    private void fillDetail(CompanyGetByIdBean bean) {
        nameView.setText(bean.getData().getA_name());
        timeView.setText("成立时间：" + bean.getData().getSet_Date());
        addressView.setText("总部地址：" + bean.getData().getHead_ads());
        numView.setText("门  店  数：" + bean.getData().getStores());
        peopleView.setText("员        工：" + bean.getData().getStaffs());
        // yetai arrives as text and is expected to be a decimal integer; Integer.parseInt throws
        // NumberFormatException otherwise, and the label is then shown without a value.
        try {
            // For example, a yetai of "3" is passed to YetaiUtils.format as 3.
            yetaiView.setText("业        态：" + YetaiUtils.format(Integer.parseInt(bean.getData().getYetai())));
        } catch (NumberFormatException e) {
            yetaiView.setText("业        态：");
        }

        // The logo URL comes straight from the reply; displayOptions supplies the placeholder
        // while it loads or if it fails.
        imageLoader.displayImage(bean.getData().getLogo(), logoView, displayOptions);
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.detail)
    public void detail(View view) {
        // The list screen gets the same id and title this screen was opened with.
        Intent intent = new Intent(this, BusinessDetailListActivity.class);
        intent.putExtra("id", companyId);
        intent.putExtra("title", titleText);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_business_detail);
        ViewUtils.inject(this);

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
    }
}
