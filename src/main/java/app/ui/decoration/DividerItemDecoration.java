/*
 * Item decoration that reserves space after each RecyclerView child and paints a divider drawable
 * into that space. The constructor loads the list_divider drawable and validates the orientation.
 * getItemOffsets and onDraw then branch on that orientation: a vertical list gets horizontal
 * strips under its children, and a horizontal list gets vertical strips to their right.
 */
package app.ui.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
	public static final int HORIZONTAL_LIST = 0;
	public static final int VERTICAL_LIST = 1;
	private int orientation;
	private Drawable divider;
	
	public DividerItemDecoration(Context context, int orientation) {
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = context.getResources().getDrawable(R.drawable.list_divider);
		a.recycle();
		setOrientation(orientation);
	}
	
    //绘制竖直方向的分割线
	public void drawVertical(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			// The strip's width is taken from the drawable's intrinsic height, and the strip runs
			// between the parent's top and bottom padding edges.
			final int right = left + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

   //绘制水平方向的分割线
	public void drawHorizontal(Canvas c, RecyclerView parent) {
		// Here top and bottom hold the left and right edges inside the padding, while left and
		// right below hold the strip's vertical span, in the order setBounds takes them.
		final int top = parent.getPaddingLeft();
		final int bottom = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			new RecyclerView(parent.getContext());
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The strip starts at the child's bottom plus its bottom margin and is as tall as the
			// drawable's intrinsic height.
			final int left = child.getBottom() + params.bottomMargin;
			final int right = left + divider.getIntrinsicHeight();

			divider.setBounds(top, left, bottom, right);
			divider.draw(c);
		}
	}
	
	public void setOrientation(int orientation) {
		// Any value other than 0 or 1 throws, so orientation always holds one of the two
		// constants.
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}
	
	@Override
	public void getItemOffsets(Rect outRect, int itemPosition,
			RecyclerView parent) {
		if (orientation == VERTICAL_LIST) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == VERTICAL_LIST) {
			drawHorizontal(c, parent);
		} else {
			drawVertical(c, parent);
		}

	}
}
