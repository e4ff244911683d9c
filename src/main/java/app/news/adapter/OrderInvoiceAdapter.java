/*
 * Lists orders as rows with a check mark each and keeps the checked orders in a HashSet. Every
 * selection change, whether from a tap, from selectAll or from updateItems, ends by passing that
 * same set to the listener's onSelectionChanged. updateItems also drops orders from the selection
 * once they are no longer listed. Each row shows a single-product or multi-product layout
 * depending on how many products the order holds, and a service button reports taps through
 * onServiceClick.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VipOrderListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OrderInvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Fees are held in hundredths and divided by 100 before formatting with two decimals, so a fee
     * of 1999 shows as 19.99 and 500 as 5.00.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    private List<VipOrderListBean.Data> items = new ArrayList<>();
    private OrderListener listener;
    /**
     * Checked orders, matched by equals and hashCode. The listener and getSelected receive this
     * same set rather than a copy, so changes made through them alter the adapter's selection.
     */
    private HashSet<VipOrderListBean.Data> selected = new HashSet<>();

    public static HashSet<VipOrderListBean.Data> getSelected(OrderInvoiceAdapter adapter) {
        return adapter.selected;
    }

    public static OrderListener getListener(OrderInvoiceAdapter adapter) {
        return adapter.listener;
    }

    public OrderInvoiceAdapter(Context context, List<VipOrderListBean.Data> items) {
        this.context = context;

        this.items.addAll(items);

        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    /**
     * Selecting adds every current row and deselecting empties the set. Either way all rows are
     * redrawn so the check marks match, and only then is the listener told.
     */
    public void selectAll(boolean select) {
        if (select) {
            selected.addAll(items);
            notifyDataSetChanged();
        } else {
            selected.clear();
            notifyDataSetChanged();
        }
        if (listener != null)
            listener.onSelectionChanged(selected);
    }

    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * With clear false the new orders are appended. Selected orders that are no longer in the
     * list, compared by equals, are then removed, so the set passed to the listener afterwards
     * holds only listed orders.
     */
    public void updateItems(List<VipOrderListBean.Data> items, boolean clear) {
        if (clear)
            this.items.clear();
        this.items.addAll(items);

        // Removals are gathered first and applied after the loop, since removing from a HashSet
        // while a for-each loop iterates it throws ConcurrentModificationException.
        List<VipOrderListBean.Data> removeItems = new ArrayList<>();
        for (VipOrderListBean.Data item : selected) {
            if (!this.items.contains(item)) {
                // selected item is no longer in the list
                removeItems.add(item);
            }
        }
        selected.removeAll(removeItems);

        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectionChanged(selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final VipOrderListBean.Data order = items.get(position);
        final OrderViewHolder holder = (OrderViewHolder) viewHolder;

        holder.orderNoView.setText("订单号:" + order.getTradeno());

        // The tag mirrors the check state: 0 for checked, null for unchecked. The click handler
        // reads the tag rather than the set, so the tag must be set here on every bind for
        // recycled holders to toggle correctly.
        if (selected.contains(order)) {
            holder.checkView.setImageResource(R.drawable.gou_checked);
            holder.checkView.setTag(0);
        } else {
            holder.checkView.setImageResource(R.drawable.gou_unchecked);
            holder.checkView.setTag(null);
        }
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap updates the image, the tag and the set together without a redraw, then
                // reports the whole set.
                if (v.getTag() == null) {
                    holder.checkView.setImageResource(R.drawable.gou_checked);
                    holder.checkView.setTag(0);
                    getSelected(OrderInvoiceAdapter.this).add(order);
                } else {
                    holder.checkView.setImageResource(R.drawable.gou_unchecked);
                    holder.checkView.setTag(null);
                    getSelected(OrderInvoiceAdapter.this).remove(order);
                }
                if (getListener(OrderInvoiceAdapter.this) != null)
                    getListener(OrderInvoiceAdapter.this).onSelectionChanged(getSelected(OrderInvoiceAdapter.this));
            }
        });

        holder.serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener(OrderInvoiceAdapter.this) != null)
                    getListener(OrderInvoiceAdapter.this).onServiceClick();
            }
        });

        holder.timeView.setText("创建时间:" + order.getCreatetime());
        // For example, tnum 3 and fee 1999 give a line with 3 items and a subtotal of 19.99.
        String priceText = "共" + order.getTnum() + "件" + "    小计:" + priceFormat.format((double) order.getFee() / 100d) + "元";

        // With no products, the single layout shows a fixed VIP title and the default VIP image,
        // but only when productinfo is "0". One product gets the single layout with its title and
        // cover. More products get the multi layout with one thumbnail each.
        if (order.getProductList().size() == 0) {
            if (order.getProductinfo().equals("0")) {
                holder.singleLayout.setVisibility(View.VISIBLE);
                holder.multiLayout.setVisibility(View.GONE);

                holder.titleView.setText("个人VIP购买一年");
                holder.priceView.setText(priceText);

                holder.picView.setImageResource(R.drawable.default_vip);
            }
        } else if (order.getProductList().size() == 1) {
            holder.singleLayout.setVisibility(View.VISIBLE);
            holder.multiLayout.setVisibility(View.GONE);

            VipOrderListBean.ProductList product = order.getProductList().get(0);
            holder.titleView.setText(product.getTitle());
            holder.priceView.setText(priceText);

            imageLoader.displayImage(product.getCover(), holder.picView, displayOptions);
        } else {
            holder.singleLayout.setVisibility(View.GONE);
            holder.multiLayout.setVisibility(View.VISIBLE);

            // Emptied first, so a recycled holder does not keep thumbnails from an earlier order.
            holder.picContainer.removeAllViews();
            for (VipOrderListBean.ProductList p : order.getProductList()) {
                View picLayout = inflater.inflate(R.layout.invoice_manager_image_item, null);
                ImageView imageView = picLayout.findViewById(R.id.image);
                imageLoader.displayImage(p.getCover(), imageView, displayOptions);
                holder.picContainer.addView(picLayout);

            }

            holder.morePriceView.setText(priceText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout is used, which is why onBindViewHolder can cast every holder to
        // OrderViewHolder without a type check.
        View view = inflater.inflate(R.layout.invoice_manager_item, parent, false);
        OrderViewHolder viewHolder = new OrderViewHolder(view);
        return viewHolder;
    }

    /**
     * onSelectionChanged receives the adapter's live selection set; onServiceClick carries no
     * order data.
     */
    public interface OrderListener {
        void onSelectionChanged(HashSet<VipOrderListBean.Data> selected);

        void onServiceClick();
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView orderNoView;
        public ImageView checkView;

        public View singleLayout;
        public View multiLayout;

        public ImageView picView;
        public TextView titleView;
        public TextView priceView;

        public TextView morePriceView;
        public LinearLayout picContainer;

        public TextView timeView;

        public TextView serviceButton;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNoView = itemView.findViewById(R.id.no);
            checkView = itemView.findViewById(R.id.gou);

            singleLayout = itemView.findViewById(R.id.one_mode);
            multiLayout = itemView.findViewById(R.id.more_mode);

            picView = itemView.findViewById(R.id.pic);
            titleView = itemView.findViewById(R.id.title);
            priceView = itemView.findViewById(R.id.price_detail);

            morePriceView = itemView.findViewById(R.id.price_detail2);
            picContainer = itemView.findViewById(R.id.pic_container);

            timeView = itemView.findViewById(R.id.time);

            serviceButton = itemView.findViewById(R.id.btn_kefu);
        }
    }

}
