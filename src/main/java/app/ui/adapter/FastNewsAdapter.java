/*
 * Shows news entries grouped under date headers in a RecyclerView. buildNewsItems flattens a
 * server page into one ordered list of header rows (a date String) and news rows (a DataBean),
 * taking the date part of each addtime before its "T". Passing the result of getLatestDate when
 * building a later page lets that page continue the current group without a repeated header.
 * updateItems replaces or appends rows, and binding picks the layout from each row's type; item
 * and share clicks go to an optional listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;
import app.util.DensityUtil;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.FastNewsListBean;

import java.util.ArrayList;
import java.util.List;

public class FastNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed rows in display order: a TYPE_TITLE row holds a date String and a TYPE_NEWS row holds
     * a DataBean, and onBindViewHolder casts on that rule.
     */
    private List<NewsItem> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    private OnNewsClickListener listener;

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_NEWS = 1;

    /**
     * Worked case: with lastDate null and entries whose date parts are d1, d1, d2, the result is
     * title d1, news, news, title d2, news. With lastDate d1, the leading title d1 is left out. A
     * null or empty page gives an empty list.
     */
    public static List<NewsItem> buildNewsItems(FastNewsListBean newsListBean, String lastDate) {
        List<NewsItem> newsItems = new ArrayList<>();
        if (newsListBean == null || newsListBean.getData() == null || newsListBean.getData().size() == 0) {
            return newsItems;
        }
        String currentDate = lastDate;
        if (currentDate == null) {
            // split("T")[0] returns the whole string when there is no "T". A null addtime throws
            // here.
            currentDate = newsListBean.getData().get(0).getAddtime().split("T")[0];
            newsItems.add(new NewsItem(currentDate, TYPE_TITLE));
        }
        for (FastNewsListBean.DataBean dataBean : newsListBean.getData()) {
            String date = dataBean.getAddtime().split("T")[0];
            // Only a change from the previous entry's date starts a new header, so a date that
            // comes back after another date gets a second header. Grouping depends on the page
            // arriving ordered by date.
            if (currentDate.equals(date)) {
                newsItems.add(new NewsItem(dataBean, TYPE_NEWS));
            } else {
                newsItems.add(new NewsItem(date, TYPE_TITLE));
                newsItems.add(new NewsItem(dataBean, TYPE_NEWS));
                currentDate = date;
            }
        }
        return newsItems;
    }

    public FastNewsAdapter(Context context, List<NewsItem> newsItems) {
        this.context = context;
        this.items.addAll(newsItems);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Scans from the end, so it returns the date of the last header, which is the group that newly
     * appended rows continue. Returns null when no header exists, for example on an empty list.
     */
    public String getLatestDate() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getType() == TYPE_TITLE) {
                return items.get(i).getData().toString();
            }
        }
        return null;
    }

    public void setListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    /**
     * With refreshing true the rows are replaced. With false they are appended after the current
     * rows, and the whole list is redrawn.
     */
    public void updateItems(List<NewsItem> items, boolean refreshing) {
        if (refreshing) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NewsItem item = items.get(position);
        if (holder instanceof NewsViewHolder) {
            final NewsViewHolder newsHolder = (NewsViewHolder) holder;
            final FastNewsListBean.DataBean data = (FastNewsListBean.DataBean) item.getData();
            // Index 1 is the time part after "T". An addtime without "T" throws
            // ArrayIndexOutOfBoundsException here.
            newsHolder.timeView.setText(data.getAddtime().split("T")[1]);
            newsHolder.titleView.setText(data.getTitle());
            newsHolder.contentView.setText(data.getContent());
            // Listeners are set again on every bind so that a recycled holder reports its current
            // data. The listener field is read at click time, so a later setListener still takes
            // effect.
            newsHolder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNewsShareClick(data);
                    }
                }
            });
            newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNewsItemClick(data);
                    }
                }
            });

            // Position 1 is the first news row after a leading header and gets a 25dp top margin
            // on the line view. Every other row resets the margin to 0, which a recycled holder
            // needs.
            if (position == 1) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) newsHolder.lineView.getLayoutParams();
                lp.topMargin = DensityUtil.dp2px(context, 25.0f);
                newsHolder.lineView.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) newsHolder.lineView.getLayoutParams();
                lp.topMargin = 0;
                newsHolder.lineView.setLayoutParams(lp);
            }
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            String date = item.getData().toString();
            titleHolder.dateView.setText(date + " " + DateUtils.weekdayOf(date));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NEWS) {
            View v = inflater.inflate(R.layout.fast_news_item, parent, false);
            NewsViewHolder holder = new NewsViewHolder(v);
            return holder;
        } else if (viewType == TYPE_TITLE) {
            View v = inflater.inflate(R.layout.fast_news_title_item, parent, false);
            TitleViewHolder holder = new TitleViewHolder(v);
            return holder;
        }
        // Any type other than the two constants yields null.
        return null;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public ImageView shareView;
        public TextView lineView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            titleView = (TextView) itemView.findViewById(R.id.title);
            contentView = (TextView) itemView.findViewById(R.id.content);
            shareView = (ImageView) itemView.findViewById(R.id.share);
            lineView = (TextView) itemView.findViewById(R.id.line);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * Pairs an untyped payload with a view type. The type decides how the payload is cast when the
     * row is bound.
     */
    public static class NewsItem {
        private Object data;
        private int type;

        public NewsItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public interface OnNewsClickListener {
        void onNewsItemClick(FastNewsListBean.DataBean data);

        void onNewsShareClick(FastNewsListBean.DataBean data);
    }
}
