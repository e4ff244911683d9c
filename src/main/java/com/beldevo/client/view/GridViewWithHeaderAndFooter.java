package com.beldevo.client.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh GridView whose grid can carry header views above its items. Each header takes
 * one whole row: it is drawn across the grid's full width, and the other cells of its row are
 * empty cells of the header's height. Positions count the header cells first, so an item click on
 * a header reports the header's data (getItemAtPosition) and one on an empty cell reports null.
 */
public class GridViewWithHeaderAndFooter extends PullToRefreshAdapterViewBase<GridView> {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // addHeaderView casts the refreshable view, so it must stay a HeaderGridView.
        return new HeaderGridView(context, attrs);
    }

    /** Adds a header row above the items; it may be added before or after the adapter is set. */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        ((HeaderGridView) getRefreshableView()).addHeaderView(v, data, isSelectable);
    }

    /** The grid inside: wraps its adapter so that the header rows come first. */
    static class HeaderGridView extends GridView {

        private final List<Header> headers = new ArrayList<>();
        private HeaderAdapter headerAdapter;

        HeaderGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void addHeaderView(View v, Object data, boolean isSelectable) {
            headers.add(new Header(v, data, isSelectable));
            // With no adapter set there is nothing to notify. The wrapper reads headers live, so
            // it picks the new header up once set.
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // Unregisters the old wrapper so the previous adapter stops relaying its changes to
            // this grid.
            if (headerAdapter != null) {
                headerAdapter.release();
            }
            headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
            // getAdapter now returns the wrapper, whose positions include the header cells. A null
            // adapter shows no headers at all.
            super.setAdapter(headerAdapter);
        }

        /** Columns as last measured; 1 until the grid has been measured. */
        private int columns() {
            int n = getNumColumns();
            return n > 0 ? n : 1;
        }

        private class Header {
            final FrameLayout view;
            final Object data;
            final boolean isSelectable;
            final List<View> emptyCells = new ArrayList<>();

            Header(View v, Object data, boolean isSelectable) {
                this.data = data;
                this.isSelectable = isSelectable;
                view = new FullWidthLayout(getContext());
                // The header keeps its own height but always gets the full width. It must not
                // already have a parent, or addView throws.
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : FrameLayout.LayoutParams.WRAP_CONTENT));
            }

            /** The index-th empty cell beside the header (1 = the second column). */
            View emptyCell(int index) {
                // Cells are made lazily and kept, so each column gets the same view on every call.
                // Index 0 is the header itself, hence get(index - 1).
                while (emptyCells.size() < index) {
                    View cell = new EmptyCell(getContext(), view);
                    // Invisible rather than gone: it keeps its slot but draws nothing over the
                    // full-width header beside it.
                    cell.setVisibility(INVISIBLE);
                    emptyCells.add(cell);
                }
                return emptyCells.get(index - 1);
            }
        }

        /** Measures itself across the grid's whole inner width, whatever column width it is given. */
        private class FullWidthLayout extends FrameLayout {
            FullWidthLayout(Context context) {
                super(context);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                // Math.max stops an unmeasured grid whose padding exceeds its width from asking
                // for a negative size.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        /** Fills a header row's other columns with the header's height, so the next row starts below it. */
        private static class EmptyCell extends View {
            private final View header;

            EmptyCell(Context context, View header) {
                super(context);
                this.header = header;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Reads the header's last measured height, so the header must be measured before
                // this cell.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
            }
        }

        private class HeaderAdapter extends BaseAdapter {
            private final ListAdapter adapter;
            private final DataSetObserver observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };

            HeaderAdapter(ListAdapter adapter) {
                this.adapter = adapter;
                // Relays the wrapped adapter's changes to the grid. release must run before the
                // wrapper is dropped, or it stays registered.
                adapter.registerDataSetObserver(observer);
            }

            void release() {
                adapter.unregisterDataSetObserver(observer);
            }

            private int headerCells() {
                // For example, 2 headers on 3 columns give 6 cells, so item 0 of the wrapped
                // adapter sits at position 6.
                return headers.size() * columns();
            }

            @Override
            public int getCount() {
                return headerCells() + adapter.getCount();
            }

            @Override
            public boolean isEmpty() {
                // Only items count: with headers but no items, AdapterView still treats the grid
                // as empty.
                return adapter.isEmpty();
            }

            @Override
            public boolean areAllItemsEnabled() {
                // False once any header exists, since its empty cells are disabled; the grid then
                // asks isEnabled for each position.
                return headers.isEmpty() && adapter.areAllItemsEnabled();
            }

            @Override
            public boolean isEnabled(int position) {
                int cells = headerCells();
                if (position < cells) {
                    return position % columns() == 0 && headers.get(position / columns()).isSelectable;
                }
                return adapter.isEnabled(position - cells);
            }

            @Override
            public Object getItem(int position) {
                int cells = headerCells();
                if (position < cells) {
                    // For example, on 3 columns position 4 is header 1, column 1, an empty cell,
                    // so it gives null.
                    return position % columns() == 0 ? headers.get(position / columns()).data : null;
                }
                return adapter.getItem(position - cells);
            }

            @Override
            public long getItemId(int position) {
                int cells = headerCells();
                return position < cells ? -1 : adapter.getItemId(position - cells);
            }

            @Override
            public boolean hasStableIds() {
                return adapter.hasStableIds();
            }

            @Override
            public int getItemViewType(int position) {
                int cells = headerCells();
                // Header cells are never recycled into item views.
                return position < cells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                        : adapter.getItemViewType(position - cells);
            }

            @Override
            public int getViewTypeCount() {
                // The header view type is negative, so it needs no slot in this count.
                return adapter.getViewTypeCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int cells = headerCells();
                if (position < cells) {
                    Header header = headers.get(position / columns());
                    int column = position % columns();
                    return column == 0 ? header.view : header.emptyCell(column);
                }
                return adapter.getView(position - cells, convertView, parent);
            }
        }
    }
}
