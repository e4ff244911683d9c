/*
 * Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library), which Maven Central does not
 * serve: the pull-to-refresh wrapper of a list. It passes the adapter and item clicks on to the list, may
 * pull when the list shows its first item at the top, and calls the OnLastItemVisibleListener when the
 * list has been scrolled to its last item.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;
    private int mScrollState = SCROLL_STATE_IDLE;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, null);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A listener set on the list replaces this one; the library's setOnScrollListener, which
        // forwards, is absent here.
        getRefreshableView().setOnScrollListener(this);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) getRefreshableView()).setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean wasVisible = mLastItemVisible;
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        // A scroll made from code (no finger or fling) that brings the last item in counts as reaching it.
        if (mLastItemVisible && !wasVisible && firstVisibleItem > 0 && mScrollState == SCROLL_STATE_IDLE
                && mOnLastItemVisibleListener != null) {
            // The library calls the listener only from onScrollStateChanged.
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        mScrollState = state;
        if (state == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        return first != null && first.getTop() >= list.getPaddingTop();
    }
}
