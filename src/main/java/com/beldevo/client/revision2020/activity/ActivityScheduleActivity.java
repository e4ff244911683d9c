/*
 * Displays a schedule image whose URL comes from the "url" intent extra, and the back button
 * closes the screen through finishWithAnim.
 */
package com.beldevo.client.revision2020.activity;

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

public class ActivityScheduleActivity extends BaseActivity {

    @ViewInject(R.id.image)
    private ImageView scheduleImage;

    @OnClick(R.id.back)
    public void back(View v){
        finishWithAnim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_activity);
        ViewUtils.inject(this);

        // A missing extra gives null, for which the options below show the default_80_60
        // placeholder, the same image used while loading and on failure.
        String url = getIntent().getStringExtra("url");

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Images are cached on disk but not in memory, and decoded as ARGB_4444, which takes 2
        // bytes per pixel instead of the 4 used by ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60).cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
        imageLoader.displayImage(url, scheduleImage, options);

    }
}
