/*
 * Replacement of ViewPagerIndicator by shizhefei (com.shizhefei.view), which Maven Central does not serve:
 * a ViewPager that the finger cannot swipe (canScroll, the library's default); pages turn from code.
 */
package com.shizhefei.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SViewPager extends ViewPager {

    /**
     * Always false here; the library class changes it with setCanScroll.
     */
    private final boolean canScroll = false;

    public SViewPager(Context context) {
        super(context);
    }

    public SViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    public boolean isCanScroll() {
        return canScroll;
    }
}
