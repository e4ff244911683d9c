package com.beldevo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * The home page's fast-news ticker: shows one item view at a time and, once started, rolls the
 * next one up from below every few seconds. A tap on the item showing reports its index.
 */
public class KxView extends ViewFlipper {

    private static final int FLIP_INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private OnItemClickListener onItemClickListener;

    public KxView(Context context) {
        super(context);
        init();
    }

    public KxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(FLIP_INTERVAL);
        // The incoming item starts one full height below its place and slides up to it. The
        // outgoing item slides from its place to one height above. Each slide takes 500 ms of the
        // 3000 ms interval.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /** Replaces the items; the first one shows. */
    public void setViews(List<View> views) {
        // Flipping is stopped before the children change, and setViews never restarts it. Call
        // startFlipping() again after new items are set.
        stopFlipping();
        removeAllViews();
        // A null list just leaves the ticker empty.
        if (views == null) {
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            final View view = views.get(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setViews still reaches
                    // items that already exist.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index, v);
                    }
                }
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Rolls only when there is more than one item. */
    @Override
    public void startFlipping() {
        // With zero or one item nothing rolls. Otherwise a single item would slide out and back in
        // every interval.
        if (getChildCount() > 1) {
            super.startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index_id, View view);
    }
}
