/*
 * Loads one remote image into a pinch-zoomable view. Universal Image Loader fetches the picture
 * while a progress view shows. A PhotoViewAttacher wraps the ImageView, and the loader's listener
 * hides the progress view and resyncs the attacher once the bitmap arrives.
 */
package com.beldevo.client.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen, zoomable view of the one image whose address comes in the "url" extra (an image
 * link tapped in an article body).
 */
public class ImageActivity extends BaseActivity {

    private ImageView imageView;
    private View progressBar;
    private PhotoViewAttacher imageAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);
        imageView = (ImageView) findViewById(R.id.image);
        progressBar = findViewById(R.id.loading);
        // The attacher is bound before loading starts, so it exists when onLoadingComplete calls
        // update on it.
        imageAttacher = new PhotoViewAttacher(imageView);

        // The loader skips the memory cache and uses the disc cache, and ARGB_4444 stores two
        // bytes per pixel instead of four. An empty address or a failed load shows the
        // default_320_150 picture.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_320_150)
                .showImageOnFail(R.drawable.default_320_150).cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), imageView, displayOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        // Failure still hides the spinner, and the toast tells the user why the
                        // view holds the fallback picture.
                        showToast("图片无法显示");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        // update makes the attacher measure the newly set drawable, so zoom and
                        // pan limits match the loaded bitmap's size.
                        imageAttacher.update();
                    }
                });
    }
}
