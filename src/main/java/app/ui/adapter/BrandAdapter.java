/*
 * Shows a list of brand cards in a RecyclerView, where each entry is a BrandItem that pairs a data
 * object with a view type. Callers build the list with toBrandItems, which wraps each bean with
 * VIEW_TYPE_ITEM, and pass it to the constructor or updateItems. getItemViewType reads the type
 * stored in each BrandItem, onCreateViewHolder inflates the card layout for VIEW_TYPE_ITEM, and
 * onBindViewHolder casts the item's data back to the bean and fills the card. Taps on a card go to
 * an optional BrandClickListener.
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
import com.beldevo.client.network.domain.bean.PinPaiListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type that onCreateViewHolder builds a holder for; any other type gets null.
     */
    public static final int VIEW_TYPE_ITEM = 1;

    private List<BrandItem> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public BrandAdapter(Context context, List<BrandItem> items) {
        super();
        this.context = context;
        // Copies the elements into the adapter's own list; a null list throws here.
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failure all show default_80_60; images are cached on disk only
        // and decoded as ARGB_4444.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * A null input gives an empty list rather than null, so the result can go straight to the
     * constructor or to updateItems.
     */
    public static List<BrandItem> toBrandItems(List<PinPaiListBean.DataBean> beans) {
        List<BrandItem> items = new ArrayList<>();
        if (beans == null) {
            return items;
        }
        for (PinPaiListBean.DataBean bean : beans) {
            items.add(new BrandItem(bean, VIEW_TYPE_ITEM));
        }
        return items;
    }

    public interface BrandClickListener {
        void onBrandClick(PinPaiListBean.DataBean activity);
    }

    private BrandClickListener clickListener;

    public void setClickListener(BrandClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * isUpdate true replaces the contents, false appends after the current entries; every row is
     * then rebound.
     */
    public void updateItems(List<BrandItem> items, boolean isUpdate) {
        if (isUpdate) {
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
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrandItem item = items.get(position);
        if (holder instanceof BrandViewHolder) {
            BrandViewHolder viewHolder = (BrandViewHolder) holder;
            // Assumes the data of a holder-bearing item is a PinPaiListBean.DataBean; any other
            // object throws a ClassCastException.
            final PinPaiListBean.DataBean bean = (PinPaiListBean.DataBean) item.getData();
            viewHolder.operatingName.setText(bean.getOperatingNames());
            viewHolder.region.setText("拓展区域：" + bean.getAreaExtend());
            viewHolder.area.setText("需求面积：" + bean.getArea());
            viewHolder.businessType.setText(bean.getYeTai());
            viewHolder.visitCount.setText("关注：" + bean.getVisit());
            // With no logo URL, any pending load for this recycled view is cancelled first so that
            // an earlier request cannot later replace the placeholder.
            if (TextUtils.isEmpty(bean.getComSign())) {
                imageLoader.cancelDisplayTask(viewHolder.image);
                viewHolder.image.setImageResource(R.drawable.default_80_60);
            } else {
                imageLoader.displayImage(bean.getComSign(), viewHolder.image, options);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onBrandClick(bean);
                    }
                }
            });
            // Only a tuijian value of 2 shows the king icon; other values hide it, which also
            // clears the icon left by an earlier bind of the recycled view.
            if (bean.getTuijian() == 2) {
                viewHolder.tagIcon.setVisibility(View.VISIBLE);
                viewHolder.tagIcon.setImageResource(R.drawable.king);
            } else {
                viewHolder.tagIcon.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.pinpai_item_layout, parent, false);
            holder = new BrandViewHolder(view);
        }
        return holder;
    }

    public static class BrandViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public TextView operatingName;
        public TextView businessType;
        public TextView region;
        public TextView area;
        public TextView visitCount;
        public ImageView tagIcon;

        public BrandViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.image);
            operatingName = (TextView) itemView.findViewById(R.id.title);
            businessType = (TextView) itemView.findViewById(R.id.yetai);
            region = (TextView) itemView.findViewById(R.id.region);
            area = (TextView) itemView.findViewById(R.id.area);
            visitCount = (TextView) itemView.findViewById(R.id.force);
            tagIcon = (ImageView) itemView.findViewById(R.id.title_tag);
        }
    }

    /**
     * Holds the row payload as a plain Object with its own view type, so rows of different kinds
     * can share one list; both can be changed after creation, but the adapter sees the change only
     * after a notify call.
     */
    public static class BrandItem {

        private Object data;
        private int viewType;

        public BrandItem(Object data, int viewType) {
            this.data = data;
            this.viewType = viewType;
        }

        public Object getData() {
            return data;
        }

        public int getViewType() {
            return viewType;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

    }

}
