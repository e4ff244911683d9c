/*
 * Carousel layout that stacks a full-size ViewPager under a 50dp bottom bar holding a caption, a
 * small tag image and a row of dot indicators, and advances pages on a timer. Callers fill
 * captions with setTextArray and images with setImageArray, then call setAdapter, which sizes the
 * dot row from the adapter's URL list, shows slot 0 and starts a background thread. That thread
 * sleeps for the interval, then posts message 10 to the handler, which moves the pager one page
 * forward. Each page change maps the pager index back to a slot with index % pageCount to pick the
 * caption, tag image and highlighted dot. stopAutoPlay clears the playing flag and interrupts the
 * thread so its loop ends.
 */
package com.beldevo.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.widget.ImagePagerAdapter;

import com.beldevo.client.R;

import java.util.ArrayList;

/**
 * 带文本标题的轮播
 */
public class AutoPlayGallery extends RelativeLayout {
    private ViewPager viewPager;

    private TextView textView;
    private ImageView imageView;

    private RadioGroup pointGroup;

    /**
     * Decoded once in setupContentView and reused on every indicator refresh.
     */
    private Bitmap normalPoint, selectedPoint;


    private Thread playThread;
    /**
     * Interval between automatic advances in milliseconds; the play thread reads it before each
     * sleep, so setDuration takes effect from the next tick.
     */
    private int duration = 5000;
    /**
     * Loop condition of the play thread; setAdapter and stopAutoPlay write it.
     */
    private boolean playing = false;

    private ArrayList<String> texts = new ArrayList<String>();
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Number of real items; pager indices are taken modulo this value, and pageCount * 1000 is the
     * index at which auto-advance wraps back to 0.
     */
    private int pageCount = 4;

    /**
     * Bound to the looper of the thread that constructs the view, so scrollToPage runs there even
     * though ticks come from playThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                int count = viewPager.getCurrentItem();
                // Example: with 4 items at index 3999, 3999 + 1 equals 4000, so the pager jumps to
                // 0; at any other index it advances by one.
                scrollToPage((count + 1 == pageCount * 1000) ? 0 : count + 1);
            }
        }
    };

    public AutoPlayGallery(Context context) {
        super(context);
        setupContentView(context);
    }

    public AutoPlayGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupContentView(context);
    }

    public AutoPlayGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupContentView(context);
    }

    /**
     * Clears the data lists and the dot views but leaves the pager adapter and the play thread
     * untouched.
     */
    public void clearItems() {
        if (texts != null) {
            texts.clear();
        }
        if (images != null) {
            images.clear();
        }
        if (pointGroup != null && pointGroup.getChildCount() > 0) {
            pointGroup.removeAllViews();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Truncates rather than rounds; for example, 50dp at density 2.75 gives 137px, not 138.
        return (int)(dp * density);
    }

    /**
     * setCurrentItem also fires onPageSelected, which repeats these updates and interrupts the
     * play thread.
     */
    private void scrollToPage(int index) {
        viewPager.setCurrentItem(index, true);
        updateIndicator(index % pageCount);
        setText(texts.get(index % pageCount));
        setImageRes(images.get(index % pageCount));
    }

    private void updateIndicator(int index) {
        // Resets every dot to an 8dp square with the normal bitmap, then marks only the given
        // slot; index must be below the number of dots added by addIndicators.
        for (int i = 0; i < pointGroup.getChildCount(); i++) {
            ((ImageView)pointGroup.getChildAt(i)).setLayoutParams(new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8)));
            ((ImageView)pointGroup.getChildAt(i)).setImageBitmap(normalPoint);
        }
        ((ImageView)pointGroup.getChildAt(index)).setImageBitmap(selectedPoint);
    }

    private void startAutoPlay() {
        // A still-running thread is kept, so repeated setAdapter calls do not start extra loops.
        if (playThread != null && playThread.isAlive()) {
            return;
        }

        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep comes before the first message, so the first page stays up for a full
                // interval.
                do {
                    try {
                        Thread.sleep(duration);
                    } catch (InterruptedException e) {
                        // interrupted: skip this tick and re-check whether playback is still on
                        continue;
                    }
                    // Only the message is sent from this thread; all view changes happen in
                    // handleMessage.
                    handler.sendEmptyMessage(10);
                } while (playing);
            }
        });
        playThread.start();
    }

    /**
     * When the adapter has no image URLs, only the dots are cleared. Otherwise texts and images
     * must already hold at least pageCount entries, because slot 0 and every later index %
     * pageCount are read from them.
     */
    public void setAdapter(ImagePagerAdapter adapter) {
        if (pointGroup != null && pointGroup.getChildCount() > 0) {
            pointGroup.removeAllViews();
        }
        ArrayList<String> urls = adapter.getImageUrls();
        if (urls != null && urls.size() > 0) {
            pageCount = urls.size();
            addIndicators(adapter.getContext(), urls.size());
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    updateIndicator(i % pageCount);
                    setText(texts.get(i % pageCount));
                    setImageRes(images.get(i % pageCount));
                    // Interrupting the sleeping thread makes it start a fresh interval, so a
                    // manual swipe delays the next automatic advance by a full duration.
                    playThread.interrupt();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            updateIndicator(0);
            setText(texts.get(0));
            setImageRes(images.get(0));
            playing = true;
            startAutoPlay();
        }
    }

    private void addIndicators(Context context, int count) {
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(context);

            // Placeholder image; updateIndicator later replaces it with the decoded bitmaps and
            // sets its size.
            image.setImageResource(R.drawable.point);

            pointGroup.addView(image);
        }
    }

    /**
     * 设置轮播间隔
     * @param millisNumber
     *            毫秒数
     */
    public void setDuration(int millisNumber) {
        this.duration = millisNumber;
    }

    /**
     * 停止自动轮播功能
     */
    public void stopAutoPlay() {
        playing = false;
        if (playThread != null) {
            playThread.interrupt();
        }
    }

    /**
     * Accepts a Bitmap, a Drawable or an Integer resource id; null hides the tag image, and any
     * other type leaves the previous image showing.
     */
    private void setImageRes(Object obj) {
        if (obj != null) {
            imageView.setVisibility(View.VISIBLE);
            if (obj instanceof Bitmap) {
                imageView.setImageBitmap((Bitmap)obj);
            }
            else if (obj instanceof Drawable) {
                imageView.setImageDrawable((Drawable)obj);
            }
            else if (obj instanceof Integer) {
                imageView.setImageResource((int)obj);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void setText(String text) {
        if (text == null) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void setupContentView(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        normalPoint = BitmapFactory.decodeResource(getResources(), R.drawable.point, options);
        selectedPoint = BitmapFactory.decodeResource(getResources(), R.drawable.point_pressed, options);

        // Inflated without a parent and attached below with explicit params, so the root params in
        // the layout file are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.link_header_bottom,
                null);
        textView = (TextView) view.findViewById(R.id.header_text);

        pointGroup = (RadioGroup) view.findViewById(R.id.header_point);
        imageView = (ImageView) view.findViewById(R.id.head_imagetag);

        viewPager = new ViewPager(context);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(param);

        LayoutParams viewPagerParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, viewPagerParam);

        // Added after the pager so it draws on top of it, pinned to the bottom at 50dp high.
        LayoutParams headerBottomParam = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(50));
        headerBottomParam.addRule(ALIGN_PARENT_BOTTOM);
        addView(view, headerBottomParam);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not change the captions.
     */
    public void setTextArray(ArrayList<String> text) {
        texts.clear();
        texts.addAll(text);
    }


    /**
     * Copies the elements, so later changes to the caller's list do not change the images.
     */
    public void setImageArray(ArrayList<Object> imageObject) {
        images.clear();
        images.addAll(imageObject);
    }
}
