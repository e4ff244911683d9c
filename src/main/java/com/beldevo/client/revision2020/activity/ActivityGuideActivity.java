/*
 * Shows a single image, loaded with Universal Image Loader from the "url" intent extra, and closes
 * on the back button.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityGuideActivity extends BaseActivity {

    @ViewInject(R.id.image)
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The placeholder shows while loading, for a null or empty url, and on failure. Images are
        // cached on disk only. ARGB_4444 stores 2 bytes per pixel instead of the 4 used by
        // ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_80_60) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build(); // 构建完成
        imageLoader.displayImage(url, imageView, options);
    }

    @OnClick(R.id.back)
    public void back(View v) {
        this.finishWithAnim();
    }
}
