/*
 * Shows a news list in a RecyclerView, optionally headed by one banner row. buildItems wraps a
 * VipNewsListBean's entries as ListItem objects tagged TYPE_BANNER or TYPE_CONTENT. The adapter
 * keeps them in its own list; getItemViewType reads each tag, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills in the text and image views. Clicks on a content row
 * or on the banner's back view go to the ActionListener from setListener, which is read at click
 * time, so it may be set before or after binding.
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
import com.beldevo.client.vip.http.bean.VipNewsListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SpecialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_BANNER = 0;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ActionListener listener;

    /**
     * Adapter-owned backing list. The constructor and updateItems copy entries into it, so later
     * changes to a caller's list are not seen until updateItems is called.
     */
    private List<ListItem> items = new ArrayList<>();

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public SpecialListAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Every load uses the same placeholder drawable while loading, for an empty URI and on
        // failure. Images are cached on disk but not in memory, and ARGB_4444 uses two bytes per
        // pixel instead of four.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }


    /**
     * A null dataBean gives an empty list, so no banner is added even when isHead is true. With
     * isHead true and three data entries, the result has four items: the banner at position 0,
     * then the entries at 1 to 3 in source order. A null data list yields only the banner, or
     * nothing.
     */
    public static List<ListItem> buildItems(VipNewsListBean dataBean, boolean isHead) {
        if(dataBean == null) {
            return new ArrayList<>();
        }
        List<ListItem> items = new ArrayList<>();

        if(isHead) {
            // The banner row carries no payload; a plain Object fills the slot and is never read.
            items.add(new ListItem(new Object(), TYPE_BANNER));
        }
        List<VipNewsListBean.Data> dataList = dataBean.getData();
        if(dataList != null) {
            for(VipNewsListBean.Data data : dataList) {
                items.add(new ListItem(data, TYPE_CONTENT));
            }
        }
        return items;
    }

    /**
     * With isClear true the current rows are replaced, with false the new rows are appended;
     * either way notifyDataSetChanged rebinds every visible row.
     */
    public void updateItems(List<ListItem> items, boolean isClear) {
        if(isClear) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type decides which layout onCreateViewHolder inflates for this position.
        return items.get(position).getType();
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = items.get(position);
        final Object tag = listItem.getData();
        if(holder instanceof ContentViewHolder) {
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            final VipNewsListBean.Data data = (VipNewsListBean.Data) tag;

            contentHolder.title.setText(data.getTitle());
            contentHolder.yetai.setText(data.getYetai());
            contentHolder.author.setText(data.getAuthor());

            // Show only the date part of the publish time
            String display = data.getPubTime().split(" ")[0];
            // For a pubTime of "A B" the split gives "A"; a value with no space is shown whole.
            contentHolder.pubTime.setText(display);
            // Holders are recycled, so visibility is reset before the check; otherwise a row that
            // once had no picture would keep its image hidden.
            contentHolder.imageUrl.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(data.getPic())) {
                contentHolder.imageUrl.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(data.getPic(), contentHolder.imageUrl, displayOptions);
            }

            // Set again on every bind so a recycled row reports its current entry, not the one
            // from its previous position.
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemClicked(data);
                    }
                }
            });
        } else if(holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onBannerClicked();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_CONTENT) {
            View view = inflater.inflate(R.layout.special_list_mode, parent, false);
            return new ContentViewHolder(view);
        } else if(viewType == TYPE_BANNER) {
            View view = inflater.inflate(R.layout.special_banner_mode, parent, false);
            return new BannerViewHolder(view);
        }
        return null;
    }

    /**
     * Pairs a row's payload with its view type: a VipNewsListBean.Data for TYPE_CONTENT, an unused
     * placeholder for TYPE_BANNER.
     */
    public static class ListItem {

        private Object data;

        private int type;

        public ListItem(Object data, int type) {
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
     * Finds the row layout's views once per inflated view so binding does not repeat the lookups.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView yetai;
        public TextView author;
        public TextView pubTime;
        public TextView commentCount;
        public RoundedImageView imageUrl;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.yetai = itemView.findViewById(R.id.yetai);
            this.author = itemView.findViewById(R.id.from);
            this.pubTime = itemView.findViewById(R.id.pub_time);
            this.commentCount = itemView.findViewById(R.id.cmt_num);
            this.imageUrl = itemView.findViewById(R.id.image_url);
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public View backButton;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.backButton = itemView.findViewById(R.id.back);
        }
    }

    /**
     * Static accessor for the currently set listener, which may be null.
     */
    public static ActionListener getListener(SpecialListAdapter adapter) {
        return adapter.listener;
    }

    /**
     * onBannerClicked fires for the banner's back view, onItemClicked with the bound entry for a
     * content row.
     */
    public interface ActionListener {
        void onBannerClicked();
        void onItemClicked(VipNewsListBean.Data data);
    }

}
