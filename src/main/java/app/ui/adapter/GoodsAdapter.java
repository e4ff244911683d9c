/*
 * Shows a list of goods rows in a RecyclerView, each wrapping one GoodsListBean.DataBean as a
 * GoodsItem of TYPE_GOODS. buildGoodsItems does the wrapping, and updateItems either replaces or
 * appends the rows. Binding writes the name (tagged for two levels), the price and the image,
 * which comes through the shared Universal Image Loader instance. Row clicks are forwarded to an
 * optional listener.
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

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.GoodsListBean;
import com.beldevo.client.view.TagTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. Each row's payload must be a GoodsListBean.DataBean because binding
     * casts it.
     */
    private List<GoodsItem> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    private OnGoodsClickListener listener;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public static final int TYPE_GOODS = 1;

    /**
     * A null list gives an empty result. Otherwise each bean becomes one row, in the same order.
     */
    public static List<GoodsItem> buildGoodsItems(List<GoodsListBean.DataBean> dataBeanList) {
        List<GoodsItem> goodsItems = new ArrayList<>();
        if (dataBeanList == null) {
            return goodsItems;
        }
        for (GoodsListBean.DataBean dataBean : dataBeanList) {
            goodsItems.add(new GoodsItem(dataBean, TYPE_GOODS));
        }
        return goodsItems;
    }

    public GoodsAdapter(Context context, List<GoodsItem> goodsItems) {
        this.context = context;
        this.items.addAll(goodsItems);
        this.inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        // The same placeholder covers loading, an empty URI and failure. Images are cached on disc
        // only, and ARGB_4444 decodes at 2 bytes per pixel, half of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setListener(OnGoodsClickListener listener) {
        this.listener = listener;
    }

    /**
     * With refreshing true the rows are replaced; with false they are appended. The whole list is
     * redrawn either way.
     */
    public void updateItems(List<GoodsItem> items, boolean refreshing) {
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
        final GoodsItem item = items.get(position);
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
            final GoodsListBean.DataBean data = (GoodsListBean.DataBean) item.getData();

            // Level 1 and level 2 each get a single tag, passed with a different third argument.
            // Any other level shows the name alone.
            if (data.getLevel() == 1) {
                List<String> tags = new ArrayList<>();
                tags.add("示例精选");
                goodsHolder.titleView.setContentAndTag(data.getName(), tags, 1);
            } else if (data.getLevel() == 2) {
                List<String> tags = new ArrayList<>();
                tags.add("爆款");
                goodsHolder.titleView.setContentAndTag(data.getName(), tags, 0);
            } else {
                goodsHolder.titleView.setText(data.getName());
            }
            // The price is concatenated after the yuan sign as it is returned, with no formatting.
            goodsHolder.priceView.setText("￥" + data.getPrice());
            // An empty image URL cancels any pending load and sets the placeholder directly. This
            // also replaces any image left on a recycled holder.
            if (TextUtils.isEmpty(data.getImg())) {
                imageLoader.cancelDisplayTask(goodsHolder.imageView);
                goodsHolder.imageView.setImageResource(R.drawable.default_80_60);
            } else {
                imageLoader.displayImage(data.getImg(), goodsHolder.imageView, displayOptions);
            }
            // The listener is read at click time, so it may be set after binding. A null listener
            // ignores the click.
            goodsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGoodsClick(data);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GOODS) {
            View v = inflater.inflate(R.layout.goods_item_layout, parent, false);
            GoodsViewHolder holder = new GoodsViewHolder(v);
            return holder;
        }
        // Any view type other than TYPE_GOODS yields null.
        return null;
    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TagTextView titleView;
        public TextView priceView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TagTextView) itemView.findViewById(R.id.title);
            priceView = (TextView) itemView.findViewById(R.id.price);
        }
    }

    /**
     * Holds an untyped payload and a view type. Only TYPE_GOODS rows are bound.
     */
    public static class GoodsItem {
        private Object data;
        private int type;

        public GoodsItem(Object data, int type) {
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

    public interface OnGoodsClickListener {
        void onGoodsClick(GoodsListBean.DataBean data);
    }
}
