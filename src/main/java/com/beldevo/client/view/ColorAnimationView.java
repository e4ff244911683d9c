/*
 * Blends its own background color as a ViewPager is dragged, by scrubbing a color animator instead
 * of playing it. setmViewPager installs PageChangeForwarder on the pager and builds an
 * ObjectAnimator over backgroundColor from the given colors, or from the five default constants
 * when none are passed. On each scroll the forwarder maps the fractional page position onto the
 * animator's 3000 ms timeline and sets its play time, and every resulting update invalidates the
 * view. Page events are also passed on to the listener given through setOnPageChangeListener,
 * since the forwarder occupies the pager's single listener slot.
 */
package com.beldevo.client.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ColorAnimationView extends View implements
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_DARK_RED = 0xFF80FF80;
    private static final int COLOR_LIGHT_BLUE = 0xFF8080FF;
    private static final int COLOR_LIGHT_RED = 0xFFFF8080;
    /**
     * Length of the animator timeline; scroll progress is turned into a point on it rather than
     * into elapsed time.
     */
    private static final int DURATION_MS = 3000;

    public ViewPager.OnPageChangeListener pageListener;
    /**
     * Created lazily by setPlayTime, or by setmViewPager.
     */
    public ValueAnimator animator = null;

    private PageChangeForwarder forwarder = new PageChangeForwarder();

    public ColorAnimationView(Context context) {
        this(context, null);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        /**
         * Holds the page count passed to setmViewPager, not the current page.
         */
        private int position;

        private PageChangeForwarder() {
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // Example: with 4 pages the divisor is 3, so position 1 at offset 0.5 seeks to 1.5 / 3
            // * 3000 = 1500 ms, the middle of the color sequence. A count of 1 gives 0, and
            // seeking is skipped.
            int viewPagerCount = getPosition() - 1;
            if (viewPagerCount != 0) {
                float actualPos = position + positionOffset;
                ColorAnimationView.seekTo(ColorAnimationView.this, (int)((actualPos / viewPagerCount) * DURATION_MS));
            }

            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }
    }

    public static void seekTo(ColorAnimationView object, long msToSeek) {
        object.setPlayTime(msToSeek);
    }

    private void buildAnimator(int... colors) {
        if (animator == null) {
            // Builds only when no animator exists, so a later call with different colors keeps the
            // first animator.
            animator = ObjectAnimator.ofInt(this, "backgroundColor", colors);
            animator.setEvaluator(new ArgbEvaluator());
            animator.setDuration(DURATION_MS);
            animator.addUpdateListener(this);
        }
    }

    private void buildDefaultAnimator() {
        animator = ObjectAnimator.ofInt(this, "backgroundColor", COLOR_WHITE,
                COLOR_LIGHT_RED, COLOR_LIGHT_BLUE, COLOR_DARK_RED, COLOR_WHITE);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(this);
    }

    /**
     * A scroll that arrives before setmViewPager has built an animator falls back to the default
     * colors.
     */
    private void setPlayTime(long msToLeftScroll) {
        if (animator == null) {
            buildDefaultAnimator();
        }
        animator.setCurrentPlayTime(msToLeftScroll);
    }

    public void setmViewPager(ViewPager vp, int pageCount, int... colors) {
        // The pager must already have an adapter; otherwise this throws IllegalStateException and
        // installs nothing.
        if (vp.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        } else {
            forwarder.setPosition(pageCount);
            // Replaces any listener already on the pager; other code receives page events by
            // registering through setOnPageChangeListener.
            vp.setOnPageChangeListener(forwarder);
            if (colors.length == 0) {
                buildDefaultAnimator();
            } else {
                buildAnimator(colors);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        pageListener = pageChangeListener;
    }

    @Override
    public void onAnimationCancel(Animator arg0) {

    }

    @Override
    public void onAnimationEnd(Animator arg0) {

    }

    @Override
    public void onAnimationRepeat(Animator arg0) {

    }

    @Override
    public void onAnimationStart(Animator arg0) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator arg0) {
        // Redraws the view after each color step set by setCurrentPlayTime.
        invalidate();
    }

}
