/*
 * Share sheet driven entirely by intent extras: a link, a title, an optional description, an image
 * and a time. The two extra layouts appear only when their flags are set. Each target button
 * passes the same data to ShareHelper, with the description falling back to the title, and closes
 * the sheet one second later. The overridden finish gives every exit path a fade animation,
 * including the back key and the delete action, which returns a result code.
 */
package com.beldevo.client.revision2020.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.util.ShareHelper;
import app.util.ToastUtils2;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

public class ShareActivity extends BaseActivity {
    @ViewInject(R.id.second_floor)
    private LinearLayout momentLayout;
    @ViewInject(R.id.second_floor2)
    private LinearLayout articleLayout;

    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImage;
    private String shareTime;


    /**
     * Called after ViewUtils.inject, because it sets the visibility of injected layouts.
     */
    private void readExtras() {
        Intent extras = getIntent();
        shareUrl = extras.getStringExtra("share_url");
        shareTitle = extras.getStringExtra("share_title");
        shareDesc = extras.getStringExtra("share_des");
        shareImage = extras.getStringExtra("share_image");
        shareTime = extras.getStringExtra("share_time");

        boolean isMoment = extras.getBooleanExtra("is_moment", false);
        boolean isArticle = extras.getBooleanExtra("is_article", false);

        if (isArticle) {
            articleLayout.setVisibility(View.VISIBLE);
        }

        if (isMoment) {
            momentLayout.setVisibility(View.VISIBLE);
        }

        // Without a link or a title there is nothing to share, so the sheet closes immediately.
        if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(shareTitle)) {
            finish();
        }
    }

    @OnClick(R.id.cancel)
    public void cancel(View view) {
        finish();
    }

    @OnClick(R.id.copy_link)
    public void copyLink(View view) {
        // baseContext comes from the base activity. The link is copied as plain text.
        ClipboardManager mClipboardManager = (ClipboardManager) baseContext.getSystemService(baseContext.CLIPBOARD_SERVICE);
        mClipboardManager.setText(shareUrl);
        ToastUtils2.showToast(baseContext, "复制链接成功");
    }

    @OnClick(R.id.delete_moment)
    public void deleteMoment(View view) {
        // The caller receives result code 155 through onActivityResult.
        setResult(155);
        finish();
    }

    @OnClick(R.id.dingding)
    public void dingding(View view) {
        // The first argument selects the share target. The description falls back to the title
        // when it is empty.
        ShareHelper.share(3, shareUrl, shareTitle, TextUtils.isEmpty(shareDesc) ? shareTitle : shareDesc, shareImage);
        // Waits 1000 ms before closing instead of closing at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close of this screen runs through here, so each exit gets the alpha fade.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @OnClick(R.id.moments)
    public void moments(View view) {
        ShareHelper.share(1, shareUrl, shareTitle, TextUtils.isEmpty(shareDesc) ? shareTitle : shareDesc, shareImage);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        ViewUtils.inject(this);
        readExtras();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through the overridden finish so that it also fades.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.share_image)
    public void shareImage(View view) {
        Intent intent = new Intent(getBaseContext(), ShareImageActivity.class);

        // Hands the share data to the image screen and closes this sheet.
        intent.putExtra("time", shareTime);
        intent.putExtra("title", shareTitle);
        intent.putExtra("content", TextUtils.isEmpty(shareDesc) ? shareTitle : shareDesc);
        intent.putExtra("share_url", shareUrl);

        startActivity(intent);
        finish();
    }

    @OnClick(R.id.wechat)
    public void wechat(View view) {
        ShareHelper.share(0, shareUrl, shareTitle, TextUtils.isEmpty(shareDesc) ? shareTitle : shareDesc, shareImage);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @OnClick(R.id.weibo)
    public void weibo(View view) {
        ShareHelper.share(2, shareUrl, shareTitle, TextUtils.isEmpty(shareDesc) ? shareTitle : shareDesc, shareImage);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
