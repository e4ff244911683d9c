/*
 * Replacement of the image selector io.github.lijunguan.imgselector, which Maven Central does not serve:
 * a RecyclerView decoration that draws the theme's list divider below and right of every grid cell.
 */
package io.github.lijunguan.imgselector.album.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int size;

    public GridDividerDecorator(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        size = divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin + size;
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + size);
            divider.draw(c);
            int vTop = child.getTop() - params.topMargin;
            int vLeft = child.getRight() + params.rightMargin;
            divider.setBounds(vLeft, vTop, vLeft + size, top);
            divider.draw(c);
        }
    }
}
