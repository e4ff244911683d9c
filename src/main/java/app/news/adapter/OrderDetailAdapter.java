/*
 * Shows the products of one order as read-only rows, each with a title, a cover image and a line
 * giving the quantity and that product's subtotal. There is no listener; the list changes only
 * through updateItems, which redraws every row.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VipOrderDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VipOrderDetailBean.ProductList> items = new ArrayList<VipOrderDetailBean.ProductList>();
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Copies the caller's elements; the image options use one placeholder for loading, empty URI
     * and failure, cache on disk only and decode as ARGB_4444.
     */
    public OrderDetailAdapter(Context context, List<VipOrderDetailBean.ProductList> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
    }

    /**
     * clear true replaces the rows, false appends the new ones after the current ones.
     */
    public void updateItems(List<VipOrderDetailBean.ProductList> items, boolean clear) {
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        final VipOrderDetailBean.ProductList item = items.get(position);
        final OrderDetailViewHolder holder = (OrderDetailViewHolder) holder2;
        holder.titleView.setText(item.getTitle());
        // The subtotal is unit price times quantity, in hundredths; e.g. price 1250 and num 3 give
        // 3750 / 100.0, shown as "37.50" after the quantity 3.
        String priceText = "数量:" + item.getNum() + "    小计:" + priceFormat.format(item.getPrice() * item.getNum() / 100.0) + "元";
        holder.priceDetailView.setText(priceText);
        imageLoader.displayImage(item.getCover(), holder.picView, displayOptions);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.order_detail_item, parent, false);
        return new OrderDetailViewHolder(itemView);
    }

    /**
     * Each id used here must exist in order_detail_item, because bind calls setText and
     * displayImage on these views directly.
     */
    public static class OrderDetailViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView picView;
        public TextView priceDetailView;

        public OrderDetailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            picView = (ImageView) itemView.findViewById(R.id.pic);
            priceDetailView = (TextView) itemView.findViewById(R.id.price_detail);
        }
    }
}
