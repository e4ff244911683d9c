/*
 * Replacement of ViewPagerIndicator by shizhefei (com.shizhefei.view), which Maven Central does not serve:
 * a horizontally scrolling row of the adapter's tab views. A tapped tab becomes the selected one and the
 * OnItemSelectedListener hears of it; the selected tab is scrolled into view and styled through the
 * OnTransitionListener (fully for the selected tab, in between while the pager moves).
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final LinearLayout tabLayout;
    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private int currentItem = -1;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChange() {
            rebuildTabs();
        }
    };

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unRegistDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registDataSetObserver(dataSetObserver);
        }
        rebuildTabs();
    }

    private void rebuildTabs() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            old.add(((ViewGroup) tabLayout.getChildAt(i)).getChildAt(0));
        }
        tabLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each tab view sits in a frame that takes the taps, so the adapter's view is reused as is.
            LinearLayout frame = new LinearLayout(getContext());
            frame.setGravity(android.view.Gravity.CENTER);
            View convert = i < old.size() ? old.get(i) : null;
            if (convert != null && convert.getParent() != null) {
                ((ViewGroup) convert.getParent()).removeView(convert);
            }
            View tab = adapter.getView(i, convert, frame);
            if (tab.getParent() != null) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            ViewGroup.LayoutParams tabParams = tab.getLayoutParams();
            frame.addView(tab, new LinearLayout.LayoutParams(
                    tabParams != null ? tabParams.width : LinearLayout.LayoutParams.WRAP_CONTENT,
                    tabParams != null ? tabParams.height : LinearLayout.LayoutParams.WRAP_CONTENT));
            final int position = i;
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = currentItem;
                    setCurrentItem(position, true);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(getItemView(position), position, pre);
                    }
                }
            });
            tabLayout.addView(frame, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        int selected = currentItem;
        currentItem = -1;
        if (count > 0) {
            setCurrentItem(Math.max(0, Math.min(selected, count - 1)), false);
        }
    }

    /** The adapter's view of tab {@code item}, or null. */
    private View getItemView(int item) {
        if (item < 0 || item >= tabLayout.getChildCount()) {
            return null;
        }
        return ((ViewGroup) tabLayout.getChildAt(item)).getChildAt(0);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        applySelection();
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        int count = tabLayout.getChildCount();
        if (item < 0 || item >= count) {
            return;
        }
        currentItem = item;
        applySelection();
        scrollToTab(item, anim);
    }

    private void applySelection() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = getItemView(i);
            boolean selected = i == currentItem;
            tab.setSelected(selected);
            if (onTransitionListener != null) {
                onTransitionListener.onTransition(tab, i, selected ? 1f : 0f);
            }
        }
    }

    private void scrollToTab(final int item, final boolean anim) {
        final View frame = tabLayout.getChildAt(item);
        if (frame == null) {
            return;
        }
        Runnable scroll = new Runnable() {
            @Override
            public void run() {
                int x = frame.getLeft() + frame.getWidth() / 2 - getWidth() / 2;
                if (anim) {
                    smoothScrollTo(Math.max(0, x), 0);
                } else {
                    scrollTo(Math.max(0, x), 0);
                }
            }
        };
        if (frame.getWidth() > 0 && getWidth() > 0) {
            scroll.run();
        } else {
            post(scroll);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onTransitionListener == null) {
            return;
        }
        if (positionOffset <= 0f) {
            applySelection();
            return;
        }
        View from = getItemView(position);
        View to = getItemView(position + 1);
        if (from != null) {
            onTransitionListener.onTransition(from, position, 1f - positionOffset);
        }
        if (to != null) {
            onTransitionListener.onTransition(to, position + 1, positionOffset);
        }
    }
}
