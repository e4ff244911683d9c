/*
 * Renders an order history in which each row shows the order number, a status label, a time line,
 * action buttons and one of two product layouts. Binding first hides every button, then shows the
 * ones that fit the status, and picks the single-product layout or the thumbnail strip from the
 * size of the product list. Taps go out through OrderListListener, and the pay button and the row
 * itself both call onItemClick. Rows change only through updateItems.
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

import app.util.DateUtils;
import app.util.HtmlTextUtils;

import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VipOrderListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each click handler checks for null, so taps do nothing until setListener is called.
     */
    private OrderListListener listener;
    private List<VipOrderListBean.Data> items = new ArrayList<VipOrderListBean.Data>();
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public interface OrderListListener {
        public void onItemClick(VipOrderListBean.Data item);

        public void onCancelClick(VipOrderListBean.Data item);

        public void onServiceClick();
    }

    /**
     * Copies the caller's elements; the image options give one placeholder for loading, empty URI
     * and failure, cache on disk only and decode as ARGB_4444.
     */
    public OrderListAdapter(Context context, List<VipOrderListBean.Data> items) {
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

    public void setListener(OrderListListener listener) {
        this.listener = listener;
    }

    /**
     * clear true replaces the orders, false appends them, e.g. for a later page; either way every
     * row is redrawn.
     */
    public void updateItems(List<VipOrderListBean.Data> items, boolean clear) {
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
        final VipOrderListBean.Data item = items.get(position);
        final OrderListViewHolder holder = (OrderListViewHolder) holder2;
        holder.noView.setText("订单号:" + item.getTradeno());
        // All three buttons are hidden first because a recycled holder keeps the visibility set
        // for its previous order; the status branch below shows only the ones it needs.
        holder.cancelButton.setVisibility(View.GONE);
        holder.payButton.setVisibility(View.GONE);
        holder.serviceButton.setVisibility(View.GONE);
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(item);
                }
            }
        });
        // Pay reports onItemClick, the same call as tapping the row, so the listener receives
        // identical calls for both.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        holder.serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onServiceClick();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

        // Status 0 shows the remaining time with cancel and pay; 1, 2 and 3 each get their own
        // label with the creation time and the service button; any other value, negative ones
        // included, falls to the last label.
        if (item.getStatus() == 0) {
            holder.stateView.setText("未支付");
            // The colored span runs from index 5, the length of the five-character label before
            // the time, to 5 plus the formatted time's length; e.g. a formatted time of length 5
            // gives the range 5 to 10, covering only the time.
            holder.timeView.setText(
                    HtmlTextUtils.makeColored(
                            "剩余时间:" + DateUtils.formatSecondsHm(item.getTime()),
                            "#02C8B1",
                            5,
                            5 + DateUtils.formatSecondsHm(item.getTime()).length()
                    )
            );
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 1) {
            holder.stateView.setText("已支付");
            holder.timeView.setText("创建时间:" + item.getCreatetime());
            holder.serviceButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 2) {
            holder.stateView.setText("已取消");
            holder.timeView.setText("创建时间:" + item.getCreatetime());
            holder.serviceButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 3) {
            holder.stateView.setText("已发货");
            holder.timeView.setText("创建时间:" + item.getCreatetime());
            holder.serviceButton.setVisibility(View.VISIBLE);
        } else {
            holder.stateView.setText("交易结束");
            holder.timeView.setText("创建时间:" + item.getCreatetime());
            holder.serviceButton.setVisibility(View.VISIBLE);
        }

        // Piece count plus the order fee in hundredths; e.g. tnum 2 and fee 4990 produce the count
        // 2 and "49.90".
        String priceText = "共" +
                item.getTnum() +
                "件    小计:" +
                priceFormat.format(item.getFee() / 100.0) +
                "元";

        // An empty product list shows the fixed VIP row only when productinfo equals "0".
        // Otherwise both mode views are hidden.
        if (item.getProductList().size() == 0) {
            if (item.getProductinfo().equals("0")) {
                holder.oneModeView.setVisibility(View.VISIBLE);
                holder.moreModeView.setVisibility(View.GONE);

                // This row borrows the single-product layout but shows a fixed title and a local
                // drawable instead of loading a cover.
                holder.titleView.setText("个人VIP购买一年");
                holder.priceDetailView.setText(priceText);
                holder.picView.setImageResource(R.drawable.default_vip);
            } else {
                holder.oneModeView.setVisibility(View.GONE);
                holder.moreModeView.setVisibility(View.GONE);
            }
        } else if (item.getProductList().size() == 1) {
            // Exactly one product fills the single layout with that product's title and cover; its
            // price text goes to priceDetailView, while the multi-product layout uses
            // priceDetailView2.
            holder.oneModeView.setVisibility(View.VISIBLE);
            holder.moreModeView.setVisibility(View.GONE);

            VipOrderListBean.ProductList product = item.getProductList().get(0);
            holder.titleView.setText(product.getTitle());
            holder.priceDetailView.setText(priceText);
            imageLoader.displayImage(product.getCover(), holder.picView, displayOptions);
        } else {
            holder.oneModeView.setVisibility(View.GONE);
            holder.moreModeView.setVisibility(View.VISIBLE);

            // Cleared first because a recycled holder still holds the thumbnails of its previous
            // order, which would otherwise pile up.
            holder.picContainer.removeAllViews();
            for (VipOrderListBean.ProductList product : item.getProductList()) {
                // Inflated without a parent, so the item layout's root layout parameters are
                // dropped and addView gives it the container's defaults.
                View view = inflater.inflate(R.layout.invoice_manager_image_item, null);
                ImageView picImg = (ImageView) view.findViewById(R.id.image);
                imageLoader.displayImage(product.getCover(), picImg, displayOptions);
                holder.picContainer.addView(view);
            }

            holder.priceDetailView2.setText(priceText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.order_manager_item, parent, false);
        return new OrderListViewHolder(itemView);
    }

    /**
     * Looks up both mode containers and their child views once; every id must exist in
     * order_manager_item, since bind uses them without null checks.
     */
    public static class OrderListViewHolder extends RecyclerView.ViewHolder {

        public TextView noView;
        public TextView stateView;
        public TextView timeView;
        public View oneModeView;
        public View moreModeView;
        public ImageView picView;
        public TextView titleView;
        public TextView priceDetailView;
        public TextView priceDetailView2;
        public LinearLayout picContainer;
        public TextView payButton;
        public TextView cancelButton;
        public TextView serviceButton;

        public OrderListViewHolder(View itemView) {
            super(itemView);
            noView = (TextView) itemView.findViewById(R.id.no);
            stateView = (TextView) itemView.findViewById(R.id.state);
            timeView = (TextView) itemView.findViewById(R.id.time);
            oneModeView = itemView.findViewById(R.id.one_mode);
            moreModeView = itemView.findViewById(R.id.more_mode);
            picView = (ImageView) itemView.findViewById(R.id.pic);
            titleView = (TextView) itemView.findViewById(R.id.title);
            priceDetailView = (TextView) itemView.findViewById(R.id.price_detail);
            priceDetailView2 = (TextView) itemView.findViewById(R.id.price_detail2);
            picContainer = (LinearLayout) itemView.findViewById(R.id.pic_container);
            payButton = (TextView) itemView.findViewById(R.id.btn_pay);
            cancelButton = (TextView) itemView.findViewById(R.id.btn_cancel);
            serviceButton = (TextView) itemView.findViewById(R.id.btn_kefu);
        }
    }
}
