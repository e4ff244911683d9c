/*
 * Replacement of ViewPagerIndicator by shizhefei (com.shizhefei.view), which Maven Central does not serve:
 * a row of tabs made by an adapter, with a selected one; IndicatorViewPager ties it to a ViewPager.
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashSet;
import java.util.Set;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    /** Called when a tab is tapped; it replaces the listener set before (IndicatorViewPager sets one). */
    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    /** Told how far each tab is selected (0 to 1), to restyle it while the pager moves. */
    void setOnTransitionListener(OnTransitionListener onTransitionListener);

    void setCurrentItem(int item, boolean anim);

    /** Follows the pager while it moves between pages. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    abstract class IndicatorAdapter {
        private final Set<DataSetObserver> observers = new LinkedHashSet<DataSetObserver>(2);

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            for (DataSetObserver observer : observers) {
                observer.onChange();
            }
        }

        void registDataSetObserver(DataSetObserver observer) {
            observers.add(observer);
        }

        void unRegistDataSetObserver(DataSetObserver observer) {
            observers.remove(observer);
        }
    }

    interface DataSetObserver {
        void onChange();
    }

    interface OnItemSelectedListener {
        /** preSelect is -1 when nothing was selected before. */
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }
}
