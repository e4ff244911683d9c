/*
 * Shows a list of picture URLs as a grid of square image cells. Setting the list or the show-all
 * flag runs bindImages, which trims or adds ImageView children until their count matches the shown
 * count and hands each URL to the shared ImageLoader. onMeasure sizes every cell to a third of the
 * inner width less the gaps and stacks the rows; onLayout places the cells at that same size. Each
 * cell's click handler reads the current urlList at tap time, so a later setUrlList changes what a
 * reused cell reports.
 */
package com.beldevo.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldevo.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment's pictures as a grid of square cells, three to a row. Unless told to show all, at most
 * nine are shown. A tap on a cell reports its index, its URL and the whole URL list.
 */
public class MomentsImageLayout extends ViewGroup {

    private static final int MAX_SHOWN = 9;
    private static final int COLUMNS = 3;
    private static final int SPACING_DP = 4;

    /**
     * Gap in pixels, rounded from dp: at density 2.75, 4 * 2.75 + 0.5 = 11.5, truncated to 11.
     */
    private final int spacing;
    private final DisplayImageOptions displayOptions;
    private List<String> urlList = new ArrayList<>();
    private boolean isShowAll = false;
    private OnImageClickListener listener;

    public MomentsImageLayout(Context context) {
        this(context, null);
    }

    public MomentsImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // One placeholder drawable covers loading, empty URI and failure; pictures are cached on
        // disc only, and ARGB_4444 uses 2 bytes per pixel instead of ARGB_8888's 4.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
        bindImages();
    }

    public void setUrlList(List<String> urlList) {
        // Null becomes an empty list so bindImages and the click handlers can call size() without
        // a check; a non-null list is held as given.
        this.urlList = urlList == null ? new ArrayList<String>() : urlList;
        bindImages();
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /** Makes one cell per shown URL (reusing the cells there are) and loads each picture into its cell. */
    private void bindImages() {
        // With 12 URLs this gives 9 cells, or 12 when show-all is set.
        int count = isShowAll ? urlList.size() : Math.min(MAX_SHOWN, urlList.size());
        // Cells are removed from the end so the rest keep their indices, which their click
        // handlers captured.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            ImageView cell = new ImageView(getContext());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The index this cell will take, since addView appends it after the current children.
            final int position = getChildCount();
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound check keeps a tap from reading past the end if the held list
                    // shrank without a new bind.
                    if (listener != null && position < urlList.size()) {
                        listener.onImageClick(position, urlList.get(position), urlList);
                    }
                }
            });
            addView(cell);
        }
        for (int i = 0; i < count; i++) {
            // Every shown cell is loaded again on each bind, reused ones included, so a reused
            // cell shows its new URL.
            ImageLoader.getInstance().displayImage(urlList.get(i), (ImageView) getChildAt(i), displayOptions);
        }
    }

    private int cellSize(int width) {
        // For width 1080, no padding and spacing 11: (1080 - 22) / 3 = 352 after integer division;
        // the max keeps it at 0 when padding and gaps exceed the width.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * spacing) / COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = getChildCount();
        // Rows round up: 7 cells give (7 + 2) / 3 = 3 rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Three rows of 352 with gaps of 11 give 1056 + 22 = 1078; zero rows give 0 rather than a
        // negative gap.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Cell i sits in column i % 3 and row i / 3: cell 4 is column 1, row 1, at left =
            // paddingLeft + 363 when the cell is 352 and the gap 11.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position, String url, List<String> urlList);
    }
}
