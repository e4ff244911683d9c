/*
 * Shows market entries in a RecyclerView, with each MarketListBean.DataBean wrapped as a
 * MarketItem of TYPE_MARKET. Binding fills the name, labelled city, type and follower lines and
 * the picture. It sets a badge from two flags, with tuijian taking precedence over vstate.
 * updateItems replaces or appends rows, getItems hands out the live row list, and row clicks go to
 * an optional listener.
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

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MarketListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. getItems returns this same list object.
     */
    private List<MarketItem> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    private OnMarketClickListener listener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public static final int TYPE_MARKET = 1;

    /**
     * A null list gives an empty result. Otherwise each bean becomes one row, in order.
     */
    public static List<MarketItem> buildMarketItems(List<MarketListBean.DataBean> dataBeanList) {
        List<MarketItem> marketItems = new ArrayList<>();
        if (dataBeanList == null) {
            return marketItems;
        }
        for (MarketListBean.DataBean dataBean : dataBeanList) {
            marketItems.add(new MarketItem(dataBean, TYPE_MARKET));
        }
        return marketItems;
    }

    public MarketAdapter(Context context, List<MarketItem> marketItems) {
        this.context = context;
        this.items.addAll(marketItems);
        this.inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // The same placeholder covers loading, an empty URI and failure, with disc caching only
        // and 2-byte ARGB_4444 pixels.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setListener(OnMarketClickListener listener) {
        this.listener = listener;
    }

    /**
     * With refreshing true the rows are replaced; with false they are appended. The whole list is
     * redrawn either way.
     */
    public void updateItems(List<MarketItem> items, boolean refreshing) {
        if (refreshing) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy. Changes made through it are not followed
     * by notifyDataSetChanged here, so the caller must refresh the view.
     */
    public List<MarketItem> getItems() {
        return items;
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
        final MarketItem item = items.get(position);
        if (holder instanceof MarketViewHolder) {
            MarketViewHolder marketHolder = (MarketViewHolder) holder;
            final MarketListBean.DataBean data = (MarketListBean.DataBean) item.getData();

            // Each line puts a fixed Chinese label before the bean value, concatenated as
            // returned.
            marketHolder.titleView.setText(data.getSpname());
            marketHolder.cityView.setText("城市：" + data.getCity());
            marketHolder.typeView.setText("类型：" + data.getXinzhi());
            marketHolder.forceView.setText("关注：" + data.getVisit());
            // An empty picurl cancels any pending load and sets the placeholder directly, which
            // replaces a stale image on a recycled holder.
            if (TextUtils.isEmpty(data.getPicurl())) {
                imageLoader.cancelDisplayTask(marketHolder.imageView);
                marketHolder.imageView.setImageResource(R.drawable.default_80_60);
            } else {
                imageLoader.displayImage(data.getPicurl(), marketHolder.imageView, displayOptions);
            }
            // The listener is read at click time, and a null listener ignores the click.
            marketHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMarketClick(data);
                    }
                }
            });
            // tuijian is checked first, so an entry with both flags equal to 1 shows the tuijian
            // icon. With neither flag set the badge is hidden, which also clears a badge left on a
            // recycled holder.
            if (data.getTuijian() == 1) {
                marketHolder.tagView.setVisibility(View.VISIBLE);
                marketHolder.tagView.setImageResource(R.drawable.icon_svip_mid_normal);
            } else if (data.getVstate() == 1) {
                marketHolder.tagView.setVisibility(View.VISIBLE);
                marketHolder.tagView.setImageResource(R.drawable.icon_vblue_mid_normal);
            } else {
                marketHolder.tagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MARKET) {
            View v = inflater.inflate(R.layout.market_item_layout, parent, false);
            MarketViewHolder holder = new MarketViewHolder(v);
            return holder;
        }
        // Any view type other than TYPE_MARKET yields null.
        return null;
    }

    public static class MarketViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;
        public TextView titleView;
        public ImageView tagView;
        public TextView cityView;
        public TextView typeView;
        public TextView forceView;

        public MarketViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.title);
            tagView = (ImageView) itemView.findViewById(R.id.title_tag);
            cityView = (TextView) itemView.findViewById(R.id.city);
            typeView = (TextView) itemView.findViewById(R.id.type);
            forceView = (TextView) itemView.findViewById(R.id.force);
        }
    }

    /**
     * Holds an untyped payload and a view type. Binding casts the payload to
     * MarketListBean.DataBean.
     */
    public static class MarketItem {
        private Object data;
        private int type;

        public MarketItem(Object data, int type) {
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

    public interface OnMarketClickListener {
        void onMarketClick(MarketListBean.DataBean data);
    }
}
