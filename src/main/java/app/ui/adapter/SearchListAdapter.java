/*
 * Feeds a RecyclerView with search results that all use a single row type. fromSearchList wraps
 * each server bean in a SearchItem tagged TYPE_ITEM, and the adapter keeps those items in its own
 * list. getItemViewType returns the stored tag, onCreateViewHolder inflates the result layout for
 * it, and onBindViewHolder copies the bean's fields into the holder and routes row taps to the
 * SearchItemListener. Images come through the shared ImageLoader with placeholder and disk-only
 * caching options.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.SearchListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sole view type; onCreateViewHolder inflates a row only for this value, so every item must
     * carry it.
     */
    public static final int TYPE_ITEM = 1;

    /**
     * Adapter-owned list; the constructor and setItems copy element references into it, so changes
     * to a caller's list need another setItems call to show.
     */
    private List<SearchItem> items = new ArrayList<>();
    private Context context;
    private SearchItemListener listener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public SearchListAdapter(Context context, List<SearchItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // One placeholder drawable covers loading, an empty URI and failure; bitmaps are cached on
        // disk only and decoded as ARGB_4444, half the per-pixel memory of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * Each bean becomes one TYPE_ITEM in input order; a null list gives an empty list, never null.
     */
    public static List<SearchItem> fromSearchList(List<SearchListBean.DataBean> list) {
        List<SearchItem> items = new ArrayList<>();
        if (list == null)
            return items;

        for (SearchListBean.DataBean bean : list) {
            items.add(new SearchItem(bean, TYPE_ITEM));
        }

        return items;
    }

    public void setListener(SearchItemListener listener) {
        this.listener = listener;
    }

    /**
     * With clear set, the new results replace the old ones; otherwise they are appended after
     * them. All rows are rebound afterwards.
     */
    public void setItems(List<SearchItem> items, boolean clear) {
        if (clear) {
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
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchItem item = items.get(position);
        if (holder instanceof SearchViewHolder) {
            SearchViewHolder searchHolder = (SearchViewHolder) holder;
            final SearchListBean.DataBean data = (SearchListBean.DataBean) item.getData();
            searchHolder.title.setText(data.getTitle());
            // The site-name field is shown in the view held as industry.
            searchHolder.industry.setText(data.getNetname());
            searchHolder.pubTime.setText(DateUtils.formatRelativeDateTime(data.getTime()));
            // The VIP badge appears only when the class-extension text contains VIP; a null or
            // empty value hides it.
            if (!TextUtils.isEmpty(data.getClassext()) && data.getClassext().contains("VIP")) {
                searchHolder.vipTag.setVisibility(View.VISIBLE);
            } else {
                searchHolder.vipTag.setVisibility(View.GONE);
            }
            // Made visible before the empty check because a recycled holder may still have its
            // image hidden from an earlier result.
            searchHolder.image.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(data.getImageUrl())) {
                searchHolder.image.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(data.getImageUrl(), searchHolder.image, displayOptions);
            }

            // Each bind attaches a fresh listener that captures this row's bean. The listener
            // field is read at click time, so taps are ignored until setListener is called, and a
            // later setListener applies to rows already bound.
            searchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(data);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.search_list_item, parent, false);
            return new SearchViewHolder(view);
        }

        return null;
    }

    public interface SearchItemListener {
        void onItemClick(SearchListBean.DataBean bean);
    }

    public static class SearchItem {
        private Object data;
        private int type;

        public SearchItem(Object data, int type) {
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

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView industry;
        public TextView pubTime;
        public RoundedImageView image;
        public ImageView vipTag;

        public SearchViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            industry = (TextView) itemView.findViewById(R.id.yetai);
            pubTime = (TextView) itemView.findViewById(R.id.pub_time);
            image = (RoundedImageView) itemView.findViewById(R.id.image_url);
            vipTag = (ImageView) itemView.findViewById(R.id.image_vip_tag);
        }
    }
}
