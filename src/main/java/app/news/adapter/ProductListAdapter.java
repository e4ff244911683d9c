/*
 * Shows products with cover, title, normal price and VIP price in a RecyclerView, optionally
 * headed by a banner row with a back control. toItems wraps each VipProductListBean.Data as
 * TYPE_ITEM and can put one TYPE_BANNER placeholder first; getItemViewType reads the stored type
 * and onCreateViewHolder picks the layout from it. Each bind sets new click handlers on the row
 * and its buy and cart buttons, which pass the bound product to the ProductActionListener if one
 * is set; the banner's back control reports onBannerClick.
 */
package app.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.vip.http.bean.VipProductListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values stored in each ProductItem; they must match the branches in
     * onCreateViewHolder.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_BANNER =0;

    private Context context;
    private LayoutInflater inflater;

    private List<ProductItem> items = new ArrayList<>();
    /**
     * Optional; every click handler checks it for null, so clicks before setListener are dropped.
     */
    private ProductActionListener listener;


    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * Formats with exactly two decimals, so 19.5 becomes "19.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public ProductListAdapter(Context context, List<ProductItem> items) {
        this.context = context;
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Shared display options: one placeholder drawable while loading, for an empty URI and on
        // failure, disk caching only, and 16-bit ARGB_4444 bitmaps.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_80_60)
                .showImageForEmptyUri(R.drawable.default_80_60)
                .showImageOnFail(R.drawable.default_80_60)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public void setListener(ProductActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置新的数据
     *
     * @param items 新的数据
     * @param fill  true为覆盖，false为新增
     */
    public void setData(List<ProductItem> items, boolean fill) {
        // With fill true the rows are replaced; with false they are appended, so a next page adds
        // to what is shown.
        if (fill) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductItem item = items.get(position);
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            // Rows of TYPE_ITEM must carry a Data, as toItems creates them; other data throws
            // ClassCastException at this cast.
            final VipProductListBean.Data data = (VipProductListBean.Data) item.getData();

            imageLoader.displayImage(data.getCover(), viewHolder.cover, options);
            viewHolder.title.setText(data.getTitle());
            // prices are given in hundredths
            viewHolder.price.setText(df.format(data.getPrice1() / 100.0));
            // The bean's price field fills the VIP price view, while price1 above fills the normal
            // price view.
            viewHolder.vipPrice.setText(df.format(data.getPrice() / 100.0));


            // New handlers on each bind make a recycled holder report the product it shows now.
            viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBuyClick(data);
                    }
                }
            });

            viewHolder.cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCartClick(data);
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(data);
                    }
                }
            });
        }else if (holder instanceof BannerViewHolder){
            // The banner ignores its row data; only the back control is wired.
            BannerViewHolder viewHolder = (BannerViewHolder) holder;

            viewHolder.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick();
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // The type comes from getItemViewType: TYPE_ITEM gives a product row, TYPE_BANNER the
        // banner.
        if (type == TYPE_ITEM) {
            //Products
            View itemView = inflater.inflate(R.layout.bookstore_list_mode, viewGroup, false);
            return new ProductViewHolder(itemView);
        } else if(type == TYPE_BANNER){
            //vip banner
            View itemView = inflater.inflate(R.layout.bookstore_banner_mode, viewGroup, false);
            return new BannerViewHolder(itemView);
        }
        return null;
    }

    /**
     * Callbacks for a product row, its buy and cart buttons, and the banner's back control.
     */
    public interface ProductActionListener{

        void onItemClick(VipProductListBean.Data data);
        void onBuyClick(VipProductListBean.Data data);
        void onCartClick(VipProductListBean.Data data);
        void onBannerClick();
    }

    /**
     * A null bean gives an empty list, and a null data list gives just the banner if asked for.
     * With 2 products, withBanner false gives 2 rows and true gives 3, with the banner first.
     */
    public static List<ProductItem> toItems(VipProductListBean bean, boolean withBanner){
        if (bean == null){
            return new ArrayList<>();
        }
        List<ProductItem> list = new ArrayList<>();
        if (withBanner){
            // The banner row needs no data; a bare Object fills the slot.
            list.add(new ProductItem(new Object(), TYPE_BANNER));
        }

        if (bean.getData() != null){
            for (VipProductListBean.Data data : bean.getData()) {
                list.add(new ProductItem(data, TYPE_ITEM));
            }
        }

        return list;
    }


    /**
     * One row: its view type plus the data that onBindViewHolder casts according to that type.
     */
    public static class ProductItem {

        private int viewType;
        private Object data;

        public ProductItem(Object data, int viewType) {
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


    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        public TextView price;
        public TextView vipPrice;
        public TextView author;
        public TextView buyButton;
        public TextView cartButton;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.p_title);
            price = itemView.findViewById(R.id.book_price);
            vipPrice = itemView.findViewById(R.id.book_price_vip);
            cover = itemView.findViewById(R.id.p_url);
            author = itemView.findViewById(R.id.p_author);
            buyButton = itemView.findViewById(R.id.go_buy);
            cartButton = itemView.findViewById(R.id.put_car);
        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public View backView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            backView = itemView.findViewById(R.id.back);
        }
    }

}
