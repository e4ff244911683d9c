/*
 * Feeds a ViewPager with full-size ImageViews for a list of image URLs, repeating the list many
 * times so the pager appears to loop. instantiateItem builds each page and maps its position back
 * to a URL by modulo. Depending on the host MainActivity's application imageLoadMode and netState,
 * the page either loads the URL through the shared Universal Image Loader instance or shows only
 * the disk-cached copy or a default drawable. Clicks are reported to the ImageClickListener as the
 * real list index, and LoadingListener logs load failures.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private ArrayList<String> imageUrls;
    private Context context;

    /**
     * Must be set before any page is clicked, since the click handler calls it without a null
     * check.
     */
    private ImageClickListener listener;

    public interface ImageClickListener {
        void onImageClick(int i);
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public ImagePagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;

        imageLoader = ImageLoader.getInstance();
        // Images are cached on disk only and decoded as ARGB_4444. The default drawable is shown
        // for empty URIs and failed loads.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_320_150)
                .showImageOnFail(R.drawable.default_320_150)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the ImageView itself, as returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Large virtual count so the pager can scroll in a loop
        return imageUrls.size() * 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The raw pager position is kept as the tag and reduced modulo the list size on click, so
        // page 1234 of 3 URLs reports index 1.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePagerAdapter.this.listener.onImageClick((Integer) v.getTag() % ImagePagerAdapter.this.imageUrls.size());
            }
        });
        if (imageUrls.size() > 0) {
            // The context must be a MainActivity. Mode 0 always loads through the loader and mode
            // -1 uses only the disk cache. Mode 1 loads when netState is 0 and otherwise uses the
            // cache. Any other mode leaves the view without an image.
            if (((MainActivity) context).application.imageLoadMode == 0) {
                imageLoader.displayImage(imageUrls.get(position % imageUrls.size()), imageView, displayOptions, new LoadingListener());
            } else if (((MainActivity) context).application.imageLoadMode == -1) {
                DiskCache cache = imageLoader.getDiscCache();
                // Only a file already in the disk cache is shown. With no file, the default
                // drawable is used and no network load is started.
                File f = cache.get(imageUrls.get(position % imageUrls.size()));
                if (!f.exists()) {
                    imageView.setImageResource(R.drawable.default_320_150);
                } else {
                    imageView.setImageURI(Uri.fromFile(f));
                }
            } else if (((MainActivity) context).application.imageLoadMode == 1) {
                if (((MainActivity) context).application.netState == 0) {
                    imageLoader.displayImage(imageUrls.get(position % imageUrls.size()), imageView, displayOptions, new LoadingListener());
                } else {
                    DiskCache cache = imageLoader.getDiscCache();
                    File f = cache.get(imageUrls.get(position % imageUrls.size()));
                    if (!f.exists()) {
                        imageView.setImageResource(R.drawable.default_320_150);
                    } else {
                        imageView.setImageURI(Uri.fromFile(f));
                    }
                }
            }
        }
        container.addView(imageView);
        return imageView;
    }

    public class LoadingListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Each listed failure type gets a fixed message logged under the tag info; any other
            // type leaves message null.
            String message = null;
            switch (failReason.getType()) {
                case IO_ERROR:
                    message = "下载错误";
                    break;
                case DECODING_ERROR:
                    message = "图片无法显示";
                    break;
                case NETWORK_DENIED:
                    message = "网络有问题，无法下载";
                    break;
                case OUT_OF_MEMORY:
                    message = "图片太大无法显示";
                    break;
                case UNKNOWN:
                    message = "未知的错误";
                    break;
            }
            Log.i("info", message);
        }
    }
}
