/*
 * Lists resource entries in a RecyclerView, optionally topped by a banner with a back view.
 * buildItems converts a VIPPresentationEbookListBean into rows, a TYPE_BANNER row first when
 * requested and one TYPE_ITEM row per data entry. Each row's type flows through getItemViewType
 * into onCreateViewHolder to pick the layout, and onBindViewHolder fills entry rows and attaches
 * click handlers. Both kinds of click are forwarded to the ResourceListener given to setListener,
 * looked up at click time, and ignored while it is null.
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

public class ResourceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_BANNER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Rows owned by the adapter; the constructor and setItems add the given elements into it
     * rather than keeping the given list.
     */
    private List<ResourceItem> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public ResourceListAdapter(Context context, List<ResourceItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);

        this.imageLoader = ImageLoader.getInstance();
        // Placeholder default_80_60 is shown while loading, for an empty URL and on failure;
        // images are cached on disk only, at two bytes per pixel with ARGB_4444.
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
     * A null bean yields no rows; a null data list yields just the banner row when showBack is
     * true. E.g. showBack false with two entries gives two TYPE_ITEM rows at positions 0 and 1.
     */
    public static List<ResourceItem> buildItems(VIPPresentationEbookListBean bean, boolean showBack) {
        if (bean == null) {
            return new ArrayList<>();
        }
        List<ResourceItem> items = new ArrayList<>();

        if (showBack) {
            // Banner rows are never asked for data during binding.
            items.add(new ResourceItem(new Object(), TYPE_BANNER));
        }

        if (bean.getData() == null) {
            //数据为空 不处理
        } else {
            for (VIPPresentationEbookListBean.Data item : bean.getData()) {
                items.add(new ResourceItem(item, TYPE_ITEM));
            }
        }
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each of the two types from buildItems has its own layout, resource_list_mode or
        // resource_banner_mode.
        if (viewType == TYPE_ITEM) {
            View itemView = inflater.inflate(R.layout.resource_list_mode, parent, false);
            return new ResourceItemHolder(itemView);
        }
        if (viewType == TYPE_BANNER) {
            View itemView = inflater.inflate(R.layout.resource_banner_mode, parent, false);
            return new ResourceBannerHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResourceItem item = items.get(position);
        if (holder instanceof ResourceItemHolder) {
            ResourceItemHolder itemHolder = (ResourceItemHolder) holder;
            // Rows from buildItems of TYPE_ITEM always hold VIPPresentationEbookListBean.Data, so
            // the cast holds; final lets the click handler capture it.
            final VIPPresentationEbookListBean.Data data = (VIPPresentationEbookListBean.Data) item.getData();

            itemHolder.title.setText(data.getTitle());
            itemHolder.category.setText(data.getYetai());
            itemHolder.author.setText(data.getAuthor());
            // Keeps the text before the first space, e.g. "X Y" becomes "X"; without a space the
            // value is shown whole.
            itemHolder.pubTime.setText(data.getPubTime().split(" ")[0]);

            // Recycled holders may have hidden the cover on an earlier bind, so it is made visible
            // again before the check.
            itemHolder.cover.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.getPic())) {
                imageLoader.displayImage(data.getPic(), itemHolder.cover, imageOptions);
            } else {
                itemHolder.cover.setVisibility(View.GONE);
            }

            // Set anew on every bind, so the handler always refers to the entry now shown in this
            // row.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the listener at click time means one set after binding is still
                    // used.
                    if (getListener(ResourceListAdapter.this) != null) {
                        getListener(ResourceListAdapter.this).onItemClick(data);
                    }
                }
            });
        } else if (holder instanceof ResourceBannerHolder) {

            ((ResourceBannerHolder)holder).backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener(ResourceListAdapter.this) != null) {
                        // The back view reports onBannerClick, which carries no entry.
                        getListener(ResourceListAdapter.this).onBannerClick();
                    }
                }
            });
        }
    }

    /**
     * Target of row clicks; clicks are dropped while it is null.
     */
    private ResourceListener listener;

    /**
     * Static accessor used by the click handlers.
     */
    public static ResourceListener getListener(ResourceListAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(ResourceListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * With clearOrigin the old rows are dropped first, otherwise the new ones are appended; every
     * row is then rebound.
     */
    public void setItems(List<ResourceItem> items, boolean clearOrigin) {
        if (clearOrigin) this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Resolves the entry layout's views once per holder.
     */
    public static class ResourceItemHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView category;
        public TextView author;
        public TextView pubTime;
        public TextView commentCount;
        public RoundedImageView cover;

        public ResourceItemHolder(@NonNull View itemView) {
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
     * Keeps only the back view from the banner layout.
     */
    public static class ResourceBannerHolder extends RecyclerView.ViewHolder {

        public View backButton;

        public ResourceBannerHolder(@NonNull View itemView) {
            super(itemView);

            backButton = itemView.findViewById(R.id.back);

        }

    }

    /**
     * Resource Item
     * 布局类型 + 自定义数据
     */
    public static class ResourceItem {

        /**
         * For TYPE_ITEM rows, the VIPPresentationEbookListBean.Data to bind.
         */
        private Object data;

        /**
         * TYPE_BANNER or TYPE_ITEM, reported by getItemViewType.
         */
        private int type;

        public ResourceItem(Object data, int type) {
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
     * onItemClick gets the tapped entry's data; onBannerClick comes from the banner's back view.
     */
    public interface ResourceListener {
        void onItemClick(VIPPresentationEbookListBean.Data news);
        void onBannerClick();
    }

}
