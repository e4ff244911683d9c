/*
 * Replacement of MaterialDesign by navasmdc (com.gc.materialdesign), which Maven Central does not serve: a
 * square check box drawn in the material style. A tap toggles it and tells the OnCheckListener;
 * setChecked changes it from code without telling the listener.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CheckBox extends View {

    private static final int DEFAULT_COLOR = 0xff4CAF50;
    private static final int BORDER_COLOR = 0xff888888;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();
    private boolean check;
    private OnCheckListener onCheckListener;

    public CheckBox(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes are ignored here, so the box always starts unchecked and is drawn in the
     * fixed green. The library reads its check state and color from the XML attributes.
     */
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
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
    public boolean performClick() {
        check = !check;
        invalidate();
        if (onCheckListener != null) {
            onCheckListener.onCheck(check);
        }
        return super.performClick();
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public void setChecked(boolean check) {
        this.check = check;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        box.set(left, top, left + size, top + size);
        float radius = size / 8f;
        if (check) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(DEFAULT_COLOR);
            canvas.drawRoundRect(box, radius, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 8f);
            paint.setColor(0xffffffff);
            tick.reset();
            tick.moveTo(left + size * 0.2f, top + size * 0.5f);
            tick.lineTo(left + size * 0.42f, top + size * 0.72f);
            tick.lineTo(left + size * 0.8f, top + size * 0.3f);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 10f);
            paint.setColor(BORDER_COLOR);
            canvas.drawRoundRect(box, radius, radius, paint);
        }
    }

    public interface OnCheckListener {
        void onCheck(boolean check);
    }
}
