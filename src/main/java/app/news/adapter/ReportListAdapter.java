/*
 * Lists report entries in a RecyclerView with an optional back banner on top. buildItems turns a
 * VIPPresentationEbookListBean into rows, an optional TYPE_BANNER row first and then one TYPE_ITEM
 * row per data entry. getItemViewType passes each row's type to onCreateViewHolder, which inflates
 * the matching layout, and onBindViewHolder fills entry rows and wires clicks. Clicks on an entry
 * or on the banner's back view go to the ReportListener set through setListener, read at click
 * time, and are dropped while no listener is set.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VIPPresentationEbookListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_BANNER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Adapter's own row list; the constructor and setItems copy elements in rather than keeping
     * the caller's list.
     */
    private List<ReportItem> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public ReportListAdapter(Context context, List<ReportItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);

        this.imageLoader = ImageLoader.getInstance();
        // Covers show default_80_60 while loading, for an empty URL and on failure; disk cache
        // only, and ARGB_4444 takes two bytes per pixel.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * A null bean gives an empty list; a bean with a null data list gives only the banner row when
     * showBack is true. E.g. showBack true with three entries gives four rows, the banner at
     * position 0.
     */
    public static List<ReportItem> buildItems(VIPPresentationEbookListBean bean, boolean showBack) {
        if (bean == null) {
            return new ArrayList<>();
        }
        List<ReportItem> items = new ArrayList<>();

        if (showBack) {
            // onBindViewHolder never reads a banner row's data.
            items.add(new ReportItem(new Object(), TYPE_BANNER));
        }

        if (bean.getData() == null) {
            //数据为空 不处理
        } else {
            for (VIPPresentationEbookListBean.Data item : bean.getData()) {
                items.add(new ReportItem(item, TYPE_ITEM));
            }
        }
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_ITEM and TYPE_BANNER are the two types buildItems produces, each with its own
        // layout and holder.
        if (viewType == TYPE_ITEM) {
            View itemView = inflater.inflate(R.layout.report_list_mode, parent, false);
            return new ReportItemHolder(itemView);
        }
        if (viewType == TYPE_BANNER) {
            View itemView = inflater.inflate(R.layout.report_banner_mode, parent, false);
            return new ReportBannerHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReportItem item = items.get(position);
        if (holder instanceof ReportItemHolder) {

            ReportItemHolder itemHolder = (ReportItemHolder) holder;
            // Entry rows from buildItems always hold VIPPresentationEbookListBean.Data, so the
            // cast holds for them; data is final so the click listener can capture it.
            final VIPPresentationEbookListBean.Data data = (VIPPresentationEbookListBean.Data) item.getData();

            itemHolder.title.setText(data.getTitle());
            itemHolder.category.setText(data.getYetai());
            itemHolder.author.setText(data.getAuthor());
            // Only the text before the first space is shown, so "X Y" shows "X"; a value with no
            // space is shown whole.
            itemHolder.pubTime.setText(data.getPubTime().split(" ")[0]);

            // Holders are recycled, so visibility goes back to VISIBLE first; otherwise a row once
            // bound without a picture would keep its cover hidden.
            itemHolder.cover.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getPic())) {
                imageLoader.displayImage(data.getPic(), itemHolder.cover, imageOptions);
            } else {
                itemHolder.cover.setVisibility(View.GONE);
            }

            // Replaced on each bind, so a click reports the entry currently bound to this row.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is fetched when clicked, so a setListener call made after
                    // binding still takes effect.
                    if (getListener(ReportListAdapter.this) != null) {
                        getListener(ReportListAdapter.this).onItemClick(data);
                    }
                }
            });
        } else if (holder instanceof ReportBannerHolder) {

            ((ReportBannerHolder)holder).backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener(ReportListAdapter.this) != null) {
                        // Back clicks reach the listener as onBannerClick, carrying no data.
                        getListener(ReportListAdapter.this).onBannerClick();
                    }
                }
            });
        }
    }

    /**
     * Receiver of row clicks; while null, clicks do nothing.
     */
    private ReportListener listener;

    /**
     * Static accessor used by the click handlers.
     */
    public static ReportListener getListener(ReportListAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * clearOrigin true replaces the rows and false appends them; notifyDataSetChanged then rebinds
     * all rows.
     */
    public void setItems(List<ReportItem> items, boolean clearOrigin) {
        if (clearOrigin) this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the entry layout's views once per holder so binding needs no lookups.
     */
    public static class ReportItemHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView category;
        public TextView author;
        public TextView pubTime;
        public TextView commentCount;
        public RoundedImageView cover;

        public ReportItemHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            category = itemView.findViewById(R.id.yetai);
            author = itemView.findViewById(R.id.from);
            pubTime = itemView.findViewById(R.id.pub_time);
            commentCount = itemView.findViewById(R.id.cmt_num);
            cover = itemView.findViewById(R.id.image_url);
        }

    }

    /**
     * Holds only the banner layout's back view.
     */
    public static class ReportBannerHolder extends RecyclerView.ViewHolder {

        public View backButton;

        public ReportBannerHolder(@NonNull View itemView) {
            super(itemView);

            backButton = itemView.findViewById(R.id.back);

        }

    }

    /**
     * Report Item
     * 布局类型 + 自定义数据
     */
    public static class ReportItem {

        /**
         * A VIPPresentationEbookListBean.Data for TYPE_ITEM rows.
         */
        private Object data;

        /**
         * TYPE_BANNER or TYPE_ITEM; getItemViewType returns it to pick the layout.
         */
        private int type;

        public ReportItem(Object data, int type) {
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

    /**
     * Row click callbacks: onItemClick receives the tapped entry's data, onBannerClick fires from
     * the banner's back view.
     */
    public interface ReportListener {
        void onItemClick(VIPPresentationEbookListBean.Data news);
        void onBannerClick();
    }

}
