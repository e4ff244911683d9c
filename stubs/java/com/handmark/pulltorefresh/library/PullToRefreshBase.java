/*
 * Replacement of Android-PullToRefresh (com.handmark.pulltorefresh.library), which Maven Central does not
 * serve. A vertical LinearLayout holding a header and the refreshable view (a list, made by the subclass):
 * pulling the view down from its top past the header's height and letting go shows "正在载入…" and calls
 * the OnRefreshListener; onRefreshComplete hides the header again. Pulling works from the start only, the
 * library's default mode.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Moves the header with immediate scrollTo jumps, where the library animates with a smooth scroll.
 * Its header is a plain 60dp TextView rather than the library's loading layout with an arrow and a
 * spinner. A drag starts once the finger travels down past the touch slop, with no check against
 * sideways travel as the library makes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    static final float FRICTION = 2.0f;

    static final String PULL_LABEL = "下拉刷新…";
    static final String RELEASE_LABEL = "放开以刷新…";
    static final String REFRESHING_LABEL = "正在载入…";

    private final T mRefreshableView;
    private final TextView mHeaderLayout;
    private final int mHeaderHeight;
    private final int mTouchSlop;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        mHeaderLayout = new TextView(context);
        mHeaderLayout.setGravity(Gravity.CENTER);
        mHeaderLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderLayout.setText(PULL_LABEL);
        addViewInternal(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

        mRefreshableView = createRefreshableView(context, attrs);
        addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        // The header sits above the top edge until the view is pulled down.
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
    }

    private void addViewInternal(View child, LayoutParams params) {
        super.addView(child, -1, params);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so that a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends the refresh: the header goes back above the top edge. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.setText(PULL_LABEL);
            scrollTo(0, 0);
        }
    }

    private void startRefreshing() {
        mRefreshing = true;
        mHeaderLayout.setText(REFRESHING_LABEL);
        scrollTo(0, -mHeaderHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && event.getY() - mInitialMotionY > mTouchSlop && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    mInitialMotionY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && event.getY() - mInitialMotionY > mTouchSlop && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    mInitialMotionY = event.getY();
                }
                if (mIsBeingDragged) {
                    int pull = Math.max(0, Math.round((event.getY() - mInitialMotionY) / FRICTION));
                    scrollTo(0, -pull);
                    mHeaderLayout.setText(pull >= mHeaderHeight ? RELEASE_LABEL : PULL_LABEL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && -getScrollY() >= mHeaderHeight) {
                        startRefreshing();
                    } else {
                        mHeaderLayout.setText(PULL_LABEL);
                        scrollTo(0, 0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}
