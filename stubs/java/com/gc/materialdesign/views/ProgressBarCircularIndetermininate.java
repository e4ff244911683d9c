/*
 * Replacement of MaterialDesign by navasmdc (com.gc.materialdesign), which Maven Central does not serve: the
 * indeterminate circular progress bar, an arc that turns and grows while the view is shown.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ProgressBarCircularIndetermininate extends View {

    private static final int DEFAULT_COLOR = 0xff1E88E5;
    private static final long TURN_MS = 1333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressBarCircularIndetermininate(Context context) {
        this(context, null);
    }

    /**
     * Attributes are ignored, and the arc is always the fixed blue. The library takes the arc's
     * color from the view's background attribute.
     */
    public ProgressBarCircularIndetermininate(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(DEFAULT_COLOR);
        setMinimumWidth(dp(32));
        setMinimumHeight(dp(32));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        long now = SystemClock.uptimeMillis();
        float turn = (now % TURN_MS) / (float) TURN_MS;
        float start = turn * 360f;
        // The arc grows to most of the circle and shrinks again once a turn.
        float sweep = 30f + 250f * (float) Math.abs(Math.sin(Math.PI * turn));
        canvas.drawArc(oval, start, sweep, false, paint);
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }
}
