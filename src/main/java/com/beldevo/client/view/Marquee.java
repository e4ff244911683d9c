package com.beldevo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose ellipsize="marquee" text scrolls without the view holding focus.
 */
public class Marquee extends TextView {

    public Marquee(Context context) {
        super(context);
    }

    public Marquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Marquee(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** TextView runs its marquee only for a focused (or selected) view; this one always counts as focused. */
    @Override
    public boolean isFocused() {
        // Because of this, several Marquee views on one screen all scroll at the same time, where
        // normally only one focused view would.
        return true;
    }
}
