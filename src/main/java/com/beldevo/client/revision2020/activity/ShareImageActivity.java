/*
 * Builds a shareable card from the intent's time, title, content and share URL extras, with a QR
 * code of the URL over a scaled background. Each share button renders that card layout into a
 * bitmap and passes it to ShareHelper.shareImage with its own integer target, then closes the
 * screen a second later. onCreate must inflate the layout and run ViewUtils.inject before
 * loadShareData, because the annotated view fields are null until injection. Every close path goes
 * through the overridden finish, so the fade transition is always applied.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DensityUtil;
import app.util.QrCodeUtil;
import app.util.ShareHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

public class ShareImageActivity extends BaseActivity {

    @ViewInject(R.id.time)
    private TextView timeView;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.content)
    private TextView contentView;

    @ViewInject(R.id.bitmap_layout)
    private LinearLayout bitmapLayout;
    @ViewInject(R.id.qrcode_image)
    private ImageView qrcodeImage;

    private String shareTitle;
    private String shareTime;
    private String shareContent;
    private String shareUrl;

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of the same size; the view must
     * already be laid out, since Bitmap.createBitmap throws on a zero width or height.
     */
    private Bitmap createBitmapFromView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);// 将控件的图片绘制在自定义bitmap中
        return bitmap;
    }

    private void loadShareData() {
        Intent intent = getIntent();
        shareTime = intent.getStringExtra("time");
        shareTitle = intent.getStringExtra("title");
        shareContent = intent.getStringExtra("content");
        shareUrl = intent.getStringExtra("share_url");
        // A null time shows as an empty string; otherwise every T becomes a space and every hyphen
        // a slash, so YYYY-MM-DDThh:mm is shown as YYYY/MM/DD hh:mm.
        timeView.setText(shareTime == null ? "" : shareTime.replaceAll("T", " ").replaceAll("-", "/"));
        titleView.setText(shareTitle);
        contentView.setText(shareContent);

        // The QR code is generated 34 dp square, converted to pixels for this screen's density.
        qrcodeImage.setImageBitmap(QrCodeUtil.createQrCode(shareUrl,
                DensityUtil.dp2px(getBaseContext(), 34), DensityUtil.dp2px(getBaseContext(), 34)));

        // The background is stretched to exactly 270 x 410 dp, whatever the aspect ratio of the
        // source image.
        bitmapLayout.setBackground(getScaledDrawable(R.drawable.share_bg,
                DensityUtil.dp2px(getBaseContext(), 270), DensityUtil.dp2px(getBaseContext(), 410))
        );
    }

    /**
     * Decodes the resource at its natural size, then filters it to exactly width x height pixels;
     * wrapping it with the resources gives the drawable the display density.
     */
    private Drawable getScaledDrawable(int resId, int width, int height) {
        Resources resources = getBaseContext().getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return new BitmapDrawable(resources, scaledBitmap);
    }

    @OnClick(R.id.cancel)
    public void cancel(View view) {
        finish();
    }

    @OnClick(R.id.dingding)
    public void dingding(View view) {
        // The card is captured at tap time, and a main-thread Handler finishes the screen 1000 ms
        // later; moments, wechat and weibo repeat this pattern and differ only in the integer
        // target.
        ShareHelper.shareImage(3, createBitmapFromView(bitmapLayout));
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
        // overridePendingTransition must follow super.finish to replace the default exit
        // animation; putting it here covers cancel, the back key and the delayed share callbacks
        // alike.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @OnClick(R.id.moments)
    public void moments(View view) {
        ShareHelper.shareImage(1, createBitmapFromView(bitmapLayout));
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
        setContentView(R.layout.share_image_activity);
        ViewUtils.inject(this);
        loadShareData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the fade transition in finish replaces the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.wechat)
    public void wechat(View view) {
        ShareHelper.shareImage(0, createBitmapFromView(bitmapLayout));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @OnClick(R.id.weibo)
    public void weibo(View view) {
        ShareHelper.shareImage(2, createBitmapFromView(bitmapLayout));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

}
