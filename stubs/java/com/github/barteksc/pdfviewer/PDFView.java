/*
 * Replacement of android-pdf-viewer (com.github.barteksc.pdfviewer): Maven Central serves it only as the
 * com.github.mhiew fork, whose Pdfium native code cannot run on this JVM host. A RelativeLayout that opens
 * a PDF file with the platform's android.graphics.pdf.PdfRenderer and shows its pages in a scrolling list,
 * each page drawn as a bitmap as wide as the view. The Configurator sets the first page, swiping on or off,
 * the direction, double-tap zoom, the gap between pages and the scroll handle; a file that cannot be opened
 * is logged and leaves the view empty, as the library does without an error listener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;

public class PDFView extends RelativeLayout {

    private static final String TAG = PDFView.class.getSimpleName();

    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MIN_SCALE = 1.0f;

    private final RecyclerView pageList;
    private final GestureDetector gestureDetector;

    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    private int[] pageWidths = new int[0];
    private int[] pageHeights = new int[0];

    private boolean swipeEnabled = true;
    private boolean swipeVertical = true;
    private boolean doubletapEnabled = true;
    private int spacingPx;
    private float zoom = DEFAULT_MIN_SCALE;
    private int currentPage;
    private ScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pageList = new RecyclerView(context);
        pageList.setBackgroundColor(Color.LTGRAY);
        addView(pageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    if (swipeVertical) {
                        outRect.top = spacingPx;
                    } else {
                        outRect.left = spacingPx;
                    }
                }
            }
        });
        pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onPositionChanged();
            }
        });
        // Double tap only switches between scale 1 and 1.75, at once and without animation. The
        // library steps from 1 to 1.75 to 3 and back with an animation, and also zooms by
        // pinching, which this view does not handle.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubletapEnabled) {
                    return false;
                }
                zoomTo(zoom < DEFAULT_MID_SCALE ? DEFAULT_MID_SCALE : DEFAULT_MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows page {@code page} (counting from 0) at the top, or the nearest page that exists. */
    public void jumpTo(int page) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        int target = Math.max(0, Math.min(page, count - 1));
        ((LinearLayoutManager) pageList.getLayoutManager()).scrollToPositionWithOffset(target, 0);
        currentPage = target;
        if (scrollHandle != null) {
            scrollHandle.setPageNum(target + 1);
        }
    }

    public int getPageCount() {
        return renderer == null ? 0 : pageWidths.length;
    }

    /**
     * Zoom only scales the whole list as it is already drawn, so pages get blurrier rather than
     * redrawn sharper. Scrolling and the page count ignore the scale.
     */
    private void zoomTo(float scale, float pivotX, float pivotY) {
        zoom = scale;
        pageList.setPivotX(pivotX);
        pageList.setPivotY(pivotY);
        pageList.setScaleX(scale);
        pageList.setScaleY(scale);
    }

    private void onPositionChanged() {
        LinearLayoutManager manager = (LinearLayoutManager) pageList.getLayoutManager();
        if (manager == null || getPageCount() == 0) {
            return;
        }
        int first = manager.findFirstVisibleItemPosition();
        if (first != RecyclerView.NO_POSITION) {
            currentPage = first;
        }
        if (scrollHandle != null) {
            int range = swipeVertical
                    ? pageList.computeVerticalScrollRange() - pageList.computeVerticalScrollExtent()
                    : pageList.computeHorizontalScrollRange() - pageList.computeHorizontalScrollExtent();
            int offset = swipeVertical ? pageList.computeVerticalScrollOffset() : pageList.computeHorizontalScrollOffset();
            scrollHandle.setPageNum(currentPage + 1);
            scrollHandle.setScroll(range > 0 ? (float) offset / range : 0f);
        }
    }

    /** Closes the open document and drops its pages. */
    private void recycle() {
        pageList.setAdapter(null);
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException ignored) {
            }
            fileDescriptor = null;
        }
        pageWidths = new int[0];
        pageHeights = new int[0];
        currentPage = 0;
        if (scrollHandle != null) {
            scrollHandle.destroyLayout();
            scrollHandle = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /**
     * Everything here runs synchronously on the calling thread: the file is opened and every page
     * is opened once for its size. The library decodes the document in the background. Page
     * bitmaps are drawn later, one per bind.
     */
    private void load(Configurator config) {
        recycle();
        swipeEnabled = config.enableSwipe;
        swipeVertical = !config.swipeHorizontal;
        doubletapEnabled = config.enableDoubletap;
        spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.spacing,
                getResources().getDisplayMetrics());
        try {
            fileDescriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            int count = renderer.getPageCount();
            pageWidths = new int[count];
            pageHeights = new int[count];
            for (int i = 0; i < count; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                pageWidths[i] = page.getWidth();
                pageHeights[i] = page.getHeight();
                page.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "load pdf error", t);
            recycle();
            return;
        }
        final boolean canSwipe = swipeEnabled;
        pageList.setLayoutManager(new LinearLayoutManager(getContext(),
                swipeVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return canSwipe && super.canScrollVertically();
            }

            @Override
            public boolean canScrollHorizontally() {
                return canSwipe && super.canScrollHorizontally();
            }
        });
        pageList.setAdapter(new PageAdapter());
        scrollHandle = config.scrollHandle;
        if (scrollHandle != null) {
            scrollHandle.setupLayout(this);
            scrollHandle.setPageNum(1);
        }
        jumpTo(config.defaultPage);
    }

    /** Draws page {@code index} into a bitmap {@code width} px wide, keeping the page's proportions. */
    private Bitmap renderPage(int index, int width) {
        int height = Math.max(1, Math.round((float) width * pageHeights[index] / Math.max(1, pageWidths[index])));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            page.close();
        }
        return bitmap;
    }

    private int pageViewWidth() {
        int width = swipeVertical ? pageList.getWidth() : pageList.getHeight();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setLayoutParams(swipeVertical
                    ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            if (renderer == null) {
                image.setImageBitmap(null);
                return;
            }
            image.setImageBitmap(renderPage(position, pageViewWidth()));
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            ((ImageView) holder.itemView).setImageBitmap(null);
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }
    }

    /** Collects the settings of one document, then opens it with {@link #load()}. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private int spacing;
        private ScrollHandle scrollHandle;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        /**
         * Accepted as the library's API has it; the platform PdfRenderer draws a page's annotations as it
         * does for display and has no switch for them.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Gap between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
