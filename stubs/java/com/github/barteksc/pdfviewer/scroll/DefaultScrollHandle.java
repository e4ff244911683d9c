/*
 * Replacement of android-pdf-viewer (com.github.barteksc.pdfviewer): Maven Central serves it only as the
 * com.github.mhiew fork, whose Pdfium native code cannot run on this JVM host. The default handle: a
 * rounded label on the right edge with the current page number; it follows the scroll, shows while the
 * document moves and hides a second later, and dragging it moves to the matching page.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultScrollHandle extends RelativeLayout implements ScrollHandle {

    private static final int HANDLE_WIDTH_DP = 40;
    private static final int HANDLE_HEIGHT_DP = 40;

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };
    private PDFView pdfView;

    public DefaultScrollHandle(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(0xff000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xffeeeeee);
        background.setCornerRadius(dp(8));
        setBackground(background);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(INVISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The handle always sits at the top right and moves vertically, even when the document swipes
     * horizontally. The library's handle moves to the bottom edge and slides sideways in that
     * case.
     */
    @Override
    public void setupLayout(PDFView pdfView) {
        this.pdfView = pdfView;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(HANDLE_WIDTH_DP), dp(HANDLE_HEIGHT_DP));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(ALIGN_PARENT_TOP);
        pdfView.addView(this, lp);
    }

    @Override
    public void destroyLayout() {
        handler.removeCallbacks(hideRunnable);
        if (pdfView != null) {
            pdfView.removeView(this);
        }
        pdfView = null;
    }

    @Override
    public void setScroll(float position) {
        if (pdfView == null) {
            return;
        }
        float range = pdfView.getHeight() - dp(HANDLE_HEIGHT_DP);
        setTranslationY(Math.max(0f, Math.min(1f, position)) * Math.max(0f, range));
        setVisibility(VISIBLE);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1000);
    }

    @Override
    public void setPageNum(int pageNum) {
        textView.setText(String.valueOf(pageNum));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pdfView == null || pdfView.getPageCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handler.removeCallbacks(hideRunnable);
                float range = Math.max(1f, pdfView.getHeight() - dp(HANDLE_HEIGHT_DP));
                int[] location = new int[2];
                pdfView.getLocationOnScreen(location);
                float y = event.getRawY() - location[1] - dp(HANDLE_HEIGHT_DP) / 2f;
                float position = Math.max(0f, Math.min(1f, y / range));
                // Dragging jumps to whole pages, chosen by the finger's share of the view height.
                // The library moves the document smoothly with the handle instead.
                pdfView.jumpTo(Math.round(position * (pdfView.getPageCount() - 1)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.postDelayed(hideRunnable, 1000);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
