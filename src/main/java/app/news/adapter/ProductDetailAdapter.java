/*
 * Shows one product detail in a RecyclerView. toItems wraps a product detail bean into a
 * single-row list, onCreateViewHolder inflates the detail layout for that row type, and
 * onBindViewHolder fills the cover image, title, two prices, a WebView with the HTML description
 * and a row of tag chips. Binding stores the bound holder in a field. clearContent, pauseWeb,
 * resumeWeb and stopWeb act on that holder's WebView, so they do nothing until the row has been
 * bound once. Links tapped inside the description open BrowserActivity rather than loading in
 * place.
 */
package app.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.util.HtmlTextUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.vip.http.bean.VipProductDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter's own copy of the rows; the constructor and setItems add the caller's elements to it
     * rather than keeping the caller's list.
     */
    private List<ProductDetailItem> items = new ArrayList<>();

    public static final int TYPE_PRODUCT = 0;

    /**
     * Most recently bound detail holder, shared by the WebView control methods; null until
     * onBindViewHolder has run for a detail row.
     */
    private ProductDetailHolder holder;

    private Context context;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private DisplayImageOptions imageOptions;

    /**
     * Always formats with exactly two decimals, e.g. 7.5 becomes "7.50" and 0.05 stays "0.05".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    public ProductDetailAdapter(Context context, List<ProductDetailItem> items) {
        this.context = context;
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        // Cover images show default_80_60 while loading, when the URL is empty and when loading
        // fails; they are cached on disk only, and ARGB_4444 uses two bytes per pixel instead of
        // the four of ARGB_8888.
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
     * A null bean gives an empty list and so an empty RecyclerView; otherwise exactly one
     * TYPE_PRODUCT row holding info.getData(), which may itself be null.
     */
    public static List<ProductDetailItem> toItems(VipProductDetailBean info) {
        if (info == null) {
            return new ArrayList<>();
        }
        List<ProductDetailItem> items = new ArrayList<>();
        items.add(new ProductDetailItem(info.getData(), TYPE_PRODUCT));
        return items;
    }

    /**
     * Runs on every bind: JavaScript on, zoom off, and LOAD_CACHE_ELSE_NETWORK so cached resources
     * are used even when expired and the network only when nothing is cached.
     */
    private void setupWebView(WebView webView) {
        WebSettings local_setting = webView.getSettings();
        local_setting.setAppCacheEnabled(true);
        local_setting.setJavaScriptEnabled(true);
        local_setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        local_setting.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only all-lower or all-upper suffixes match, so a URL ending in "Png" still opens
                // BrowserActivity; matched image links are swallowed.
                if (url.endsWith("jpg") || url.endsWith("JPG") || url.endsWith("png") || url.endsWith("PNG")) {
                    //图片链接不处理
                } else {
                    context.startActivity(new Intent(context, BrowserActivity.class).putExtra("url", url));
                }
                // Returning true for every URL keeps the WebView itself from navigating, so the
                // description page stays loaded.
                return true;
            }
        });
    }

    /**
     * Replaces whatever the last bound WebView shows with an empty HTML document.
     */
    public void clearContent() {
        if (holder == null) {
            return;
        }
        holder.catalog.loadData("", "text/html; charset=UTF-8", null);
    }

    public void pauseWeb() {
        if (holder == null) {
            return;
        }
        // From API 11 WebView.onPause is called directly; below that it is looked up by reflection
        // and any failure is only logged.
        if (Build.VERSION.SDK_INT >= 11) {
            holder.catalog.onPause();
        } else {
            try {
                WebView.class.getMethod("onPause").invoke(holder.catalog, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Counterpart of pauseWeb, resuming the same WebView through the same API-level split.
     */
    public void resumeWeb() {
        if (holder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 11) {
            holder.catalog.onResume();
        } else {
            try {
                WebView.class.getMethod("onResume").invoke(holder.catalog, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any page load in progress in the last bound WebView; content already rendered stays.
     */
    public void stopWeb() {
        if (holder == null) {
            return;
        }
        holder.catalog.stopLoading();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_PRODUCT rows get a holder, and every row built by toItems has this type.
        if (viewType == TYPE_PRODUCT) {
            View itemView = inflater.inflate(R.layout.product_detail_main_mode, parent, false);
            return new ProductDetailHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductDetailItem item = items.get(position);
        if (holder instanceof ProductDetailHolder) {
            // Stored before the null-data check, so the WebView control methods reach this holder
            // even when nothing is shown in it.
            this.holder = (ProductDetailHolder) holder;
            VipProductDetailBean.Data data = (VipProductDetailBean.Data) item.getData();
            if (data == null) {
                return;
            }

            imageLoader.displayImage(data.getCover(), this.holder.image, imageOptions);
            this.holder.title.setText(data.getTitle());
            // Prices are divided by 100 before formatting, so a stored 12345 shows as "123.45";
            // price1 fills the price view and price fills priceVip.
            this.holder.price.setText(priceFormat.format(data.getPrice1() / 100.0));
            this.holder.priceVip.setText(priceFormat.format(data.getPrice() / 100.0));

            // Settings and the link-routing client are installed before loading, so the first
            // tapped link already goes through shouldOverrideUrlLoading.
            setupWebView(this.holder.catalog);
            // Every occurrence of the marker in the AppGlobals.darkDetailHtml template is replaced
            // by the description after HtmlTextUtils.wrapImagesAsLinks; with a null base URL the
            // page loads as about:blank.
            this.holder.catalog.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&",
                    HtmlTextUtils.wrapImagesAsLinks(data.getDesp())), "text/html", "utf-8", null);

            // 处理标签
            String[] tags = data.getTags().split(" ");
            // Tags are separated by single spaces; String.split drops trailing empty strings, so a
            // tags value made only of spaces yields no elements and hides the label row.
            if (tags == null || tags.length == 0) {
                this.holder.labelLayout.setVisibility(View.GONE);
            } else {
                this.holder.labelLayout.setVisibility(View.VISIBLE);
                // The same holder can be rebound, so earlier chips are removed first or they would
                // pile up.
                this.holder.labelLayout.removeAllViews();

                for (String tag : tags) {
                    // Inflated with no parent, so the chip root's layout_ attributes are ignored
                    // and addView gives it the LinearLayout's default parameters.
                    View keyItem = inflater.inflate(R.layout.key_item, null, false);
                    TextView key = keyItem.findViewById(R.id.key_name);
                    key.setText(tag);
                    this.holder.labelLayout.addView(keyItem);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Decides which holder onCreateViewHolder builds for each position.
        return ProductDetailItem.viewTypeOf(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the detail layout's views once per holder so binding needs no findViewById calls.
     */
    public static class ProductDetailHolder extends RecyclerView.ViewHolder {

        public RoundedImageView image;
        public TextView priceVip;
        public TextView price;
        public TextView title;
        public WebView catalog;
        public LinearLayout labelLayout;

        public ProductDetailHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.book_pic);
            priceVip = itemView.findViewById(R.id.book_price_vip);
            price = itemView.findViewById(R.id.book_price);
            title = itemView.findViewById(R.id.book_title);
            catalog = itemView.findViewById(R.id.book_catalog);
            labelLayout = itemView.findViewById(R.id.book_label);
        }

    }

    /**
     * Static accessor for the Context the adapter was created with.
     */
    public static Context getContext(ProductDetailAdapter adapter) {
        return adapter.context;
    }

    /**
     * clearOrigin true replaces the rows and false appends them; notifyDataSetChanged then rebinds
     * every row.
     */
    public void setItems(List<ProductDetailItem> items, boolean clearOrigin) {
        if (clearOrigin) this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * One row: the object to bind plus the view type that getItemViewType reports; the detail row
     * casts data to VipProductDetailBean.Data.
     */
    public static class ProductDetailItem {

        private Object data;
        private int viewType;

        public ProductDetailItem(Object data, int viewType) {
            this.data = data;
            this.viewType = viewType;
        }

        /**
         * Static form of getViewType, used by getItemViewType.
         */
        public static int viewTypeOf(ProductDetailItem item) {
            return item.viewType;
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
