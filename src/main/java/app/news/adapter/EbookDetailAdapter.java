/*
 * Shows one e-book's details followed by its recommended titles in a single RecyclerView. Callers
 * build rows with fromDetail and fromRecommend and pass them to the constructor or to updateItems.
 * getItemViewType reads each row's stored type, so onCreateViewHolder inflates the matching
 * layout. Binding the detail row stores its holder in detailHolder, and the pause, resume, stop
 * and clear methods then drive that holder's WebView; each does nothing before that first bind.
 * Taps on recommendation rows leave through OnAboutClickListener, and non-image links inside the
 * WebView open BrowserActivity.
 */
package app.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.AppGlobals;
import app.util.HtmlTextUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.vip.http.bean.VipEbookDetailBean;
import com.beldevo.client.vip.http.bean.VipEbookTuijianListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EbookDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types. fromRecommend gives the first recommendation TYPE_ABOUT_FIRST so that only that
     * row shows the heading block, and the view holder records this when it is created.
     */
    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_ABOUT_FIRST = 1;
    public static final int TYPE_ABOUT = 2;

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Holder of the most recently bound detail row, the only link the WebView control methods have
     * to the page; it stays null until onBindViewHolder sees a DetailViewHolder.
     */
    private DetailViewHolder detailHolder;

    private List<DetailItem> items = new ArrayList<>();

    private OnAboutClickListener listener;

    /**
     * Wraps the detail response's data in a single TYPE_DETAIL row; a null bean yields an empty
     * list.
     */
    public static List<DetailItem> fromDetail(VipEbookDetailBean detailBean) {
        if (detailBean == null)
            return new ArrayList<>();
        List<DetailItem> items = new ArrayList<>();
        items.add(new DetailItem(detailBean.getData(), EbookDetailAdapter.TYPE_DETAIL));
        return items;
    }

    /**
     * Turns the recommendation response into rows, the first tagged TYPE_ABOUT_FIRST and the rest
     * TYPE_ABOUT; for example three entries become types 1, 2, 2. A null bean, null data or empty
     * data all yield an empty list.
     */
    public static List<DetailItem> fromRecommend(VipEbookTuijianListBean recommendBean) {
        if (recommendBean == null)
            return new ArrayList<>();
        List<DetailItem> items = new ArrayList<>();
        if (recommendBean.getData() != null && recommendBean.getData().size() > 0) {
            int i = 0;
            for (VipEbookTuijianListBean.Data d : recommendBean.getData()) {
                // The counter i only tells index zero apart, so only the first entry takes the
                // first-row type.
                if (i == 0)
                    items.add(new DetailItem(d, TYPE_ABOUT_FIRST));
                else
                    items.add(new DetailItem(d, TYPE_ABOUT));
                i++;
            }
        }
        return items;
    }

    public EbookDetailAdapter(Context context, List<DetailItem> items) {
        this.context = context;

        // Rows are copied into the adapter's own list, so later changes to the caller's list are
        // not seen until updateItems is called.
        this.items.addAll(items);

        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Images show the default placeholder while loading, for an empty URI and on failure. They
        // are cached on disk but not in memory, and decoded as ARGB_4444, which uses half the
        // bytes per pixel of ARGB_8888.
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
     * Loads empty HTML into the catalog WebView in place of the chapter page; does nothing if no
     * detail row has been bound.
     */
    public void clearWebView() {
        if (detailHolder == null)
            return;
        detailHolder.catalogView.loadData("", "text/html; charset=UTF-8", null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both recommendation types share one layout; the boolean passed to AboutViewHolder is
        // what later decides whether the heading block shows. Any other view type returns null.
        if (viewType == TYPE_DETAIL) {
            View view = inflater.inflate(R.layout.ebook_detail_main_mode, parent, false);
            DetailViewHolder viewHolder = new DetailViewHolder(view);
            return viewHolder;
        } else if (viewType == TYPE_ABOUT) {
            View view = inflater.inflate(R.layout.ebook_detail_about_mode, parent, false);
            AboutViewHolder viewHolder = new AboutViewHolder(view, false);
            return viewHolder;
        } else if (viewType == TYPE_ABOUT_FIRST) {
            View view = inflater.inflate(R.layout.ebook_detail_about_mode, parent, false);
            AboutViewHolder viewHolder = new AboutViewHolder(view, true);
            return viewHolder;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the row itself, so the order built by fromDetail and fromRecommend
        // decides which layout each position gets.
        return DetailItem.typeOf(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Pauses the detail WebView directly on Honeycomb and later. On older releases it looks up
     * onPause through reflection, and any failure there is printed and ignored.
     */
    public void pauseWebView() {
        if (detailHolder == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            detailHolder.catalogView.onPause();
        } else {
            // older WebView only exposes onPause via reflection
            try {
                WebView.class.getMethod("onPause").invoke(detailHolder.catalogView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of pauseWebView that resumes the detail WebView, with the same reflective path and
     * silent failure on older releases.
     */
    public void resumeWebView() {
        if (detailHolder == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            detailHolder.catalogView.onResume();
        } else {
            // older WebView only exposes onResume via reflection
            try {
                WebView.class.getMethod("onResume").invoke(detailHolder.catalogView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any load in progress in the detail WebView; does nothing before the detail row is
     * bound.
     */
    public void stopWebView() {
        if (detailHolder == null)
            return;
        detailHolder.catalogView.stopLoading();
    }

    /**
     * The listener is read at click time through getListener, so setting it after rows are bound
     * still takes effect.
     */
    public void setListener(OnAboutClickListener listener) {
        this.listener = listener;
    }

    /**
     * With clear false the rows are appended after the existing ones. Either way the whole list is
     * redrawn through notifyDataSetChanged.
     */
    public void updateItems(List<DetailItem> items, boolean clear) {
        if (clear)
            this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final DetailItem item = items.get(position);
        if (holder instanceof DetailViewHolder) {
            // Kept for the WebView control methods; a later bind of another detail holder replaces
            // it.
            detailHolder = (DetailViewHolder) holder;

            VipEbookDetailBean.Data detailBean = (VipEbookDetailBean.Data) item.getData();

            imageLoader.displayImage(detailBean.getPic(), detailHolder.coverView, displayOptions);

            // The preview block is hidden on every bind of the detail row.
            detailHolder.preLayout.setVisibility(View.GONE);

            detailHolder.timeView.setText("发布时间：" + detailBean.getAddtime());
            detailHolder.lengthView.setText("电子书篇幅：" + detailBean.getWordNum() + "字");

            detailHolder.introduceView.setText(detailBean.getDescribe());

            // Settings and the link handler are applied on every bind before loading, so each load
            // runs with JavaScript on and links intercepted.
            setupWebView(detailHolder.catalogView);
            // The chapter HTML, after wrapImagesAsLinks, replaces every "&&&&&&" marker in the
            // darkDetailHtml template. The result is loaded as a string with no base URL rather
            // than fetched.
            detailHolder.catalogView.loadDataWithBaseURL(null, AppGlobals.darkDetailHtml.replace("&&&&&&", HtmlTextUtils.wrapImagesAsLinks(detailBean.getChapter())), "text/html", "utf-8", null);

            // Tags are split on single spaces and each piece becomes one inflated key_item chip,
            // so "a b" gives two chips and two adjacent spaces give an extra empty chip.
            String[] result = detailBean.getTag().split(" ");
            if (result == null || result.length == 0) {
                detailHolder.labelLayout.setVisibility(View.GONE);
            } else {
                detailHolder.labelLayout.setVisibility(View.VISIBLE);
                // Clearing first keeps a rebind from stacking a second set of chips on the first.
                detailHolder.labelLayout.removeAllViews();
                for (String s : result) {
                    View labelView = inflater.inflate(R.layout.key_item, null, false);
                    TextView labelName = labelView.findViewById(R.id.key_name);
                    labelName.setText(s);
                    detailHolder.labelLayout.addView(labelView);
                }
            }
        }
        if (holder instanceof AboutViewHolder) {
            final AboutViewHolder aboutViewHolder = (AboutViewHolder) holder;
            final VipEbookTuijianListBean.Data tuijianBean = (VipEbookTuijianListBean.Data) item.getData();

            // isFirst was fixed when the holder was created from its view type, so a recycled
            // holder keeps the right heading state for any row of its type.
            if (aboutViewHolder.isFirst) {
                aboutViewHolder.firstLayout.setVisibility(View.VISIBLE);
            } else {
                aboutViewHolder.firstLayout.setVisibility(View.GONE);
            }

            aboutViewHolder.titleView.setText(tuijianBean.getTitle());
            aboutViewHolder.authorView.setText(tuijianBean.getAuthor());
            aboutViewHolder.timeView.setText(tuijianBean.getPubTime());

            // Visibility is reset to visible first, because a recycled holder may have hidden the
            // cover for an earlier row with no picture.
            aboutViewHolder.coverView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(tuijianBean.getPic())) {
                aboutViewHolder.coverView.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(tuijianBean.getPic(), aboutViewHolder.coverView, displayOptions);
            }

            // The tap hands this row's bean to the listener; nothing happens when no listener is
            // set.
            aboutViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getListener(EbookDetailAdapter.this) != null)
                        getListener(EbookDetailAdapter.this).onAboutClick(tuijianBean);
                }
            });
        }
    }

    /**
     * Turns JavaScript on, serves content from cache when present with the network as fallback,
     * and turns zoom off.
     */
    private void setupWebView(WebView detailWebView) {
        WebSettings settings = detailWebView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(false);
        // The client returns true for every URL, so the WebView itself never navigates away from
        // the loaded page.
        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // image links stay in place, other links open in the browser screen
                if (!url.endsWith("jpg") && !url.endsWith("JPG") && !url.endsWith("png") && !url.endsWith("PNG")) {
                    getContext(EbookDetailAdapter.this).startActivity(new Intent(getContext(EbookDetailAdapter.this), BrowserActivity.class)
                            .putExtra("url", url));
                }
                return true;
            }
        });
    }


    /**
     * The anonymous click and link handlers read the listener and the context through these static
     * accessors.
     */
    public static OnAboutClickListener getListener(EbookDetailAdapter adapter) {
        return adapter.listener;
    }

    public static Context getContext(EbookDetailAdapter adapter) {
        return adapter.context;
    }


    /**
     * Receives the recommendation bean of the row that was tapped.
     */
    public interface OnAboutClickListener {
        void onAboutClick(VipEbookTuijianListBean.Data bean);
    }

    /**
     * Looks up the detail row's views once, when the holder is created; catalogView is the WebView
     * that the adapter's control methods act on.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView coverView;
        public FrameLayout headsView;
        public TextView buyNumView;
        public LinearLayout preLayout;

        public TextView isTopView; //置顶
        public TextView feeView;
        public TextView authorView;
        public TextView timeView;

        public TextView lengthView;
        public TextView introduceView;
        public WebView catalogView;

        public LinearLayout labelLayout;

        public DetailViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.presentation_pic);
            headsView = itemView.findViewById(R.id.presentation_heads);
            buyNumView = itemView.findViewById(R.id.presentation_buynum);
            preLayout = itemView.findViewById(R.id.presentation_pre_layout);

            isTopView = itemView.findViewById(R.id.presentation_istop);
            feeView = itemView.findViewById(R.id.presentation_fee);
            authorView = itemView.findViewById(R.id.presentation_yetai);
            timeView = itemView.findViewById(R.id.presentation_time);

            lengthView = itemView.findViewById(R.id.presentation_length);
            introduceView = itemView.findViewById(R.id.presentation_introduce);
            catalogView = itemView.findViewById(R.id.presentation_catalog);
            labelLayout = itemView.findViewById(R.id.presentation_label);
        }
    }

    /**
     * isFirst records whether the holder was built for TYPE_ABOUT_FIRST and sets the visibility of
     * firstLayout on every bind.
     */
    public static class AboutViewHolder extends RecyclerView.ViewHolder {

        public boolean isFirst;
        public LinearLayout firstLayout;
        public TextView titleView;
        public TextView authorView;
        public TextView timeView;
        public RoundedImageView coverView;

        public AboutViewHolder(View itemView, boolean first) {
            super(itemView);

            this.isFirst = first;
            firstLayout = itemView.findViewById(R.id.about_first);
            titleView = itemView.findViewById(R.id.about_title);
            authorView = itemView.findViewById(R.id.about_yetai);
            timeView = itemView.findViewById(R.id.about_pub_time);
            coverView = itemView.findViewById(R.id.about_image_url);
        }
    }

    /**
     * Pairs a row's payload with its view type. The payload is a VipEbookDetailBean.Data for
     * TYPE_DETAIL and a VipEbookTuijianListBean.Data for both recommendation types, and
     * onBindViewHolder casts it on that basis.
     */
    public static class DetailItem {
        private Object data;
        private int type;

        public DetailItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        /**
         * Static form of getType, used by getItemViewType.
         */
        public static int typeOf(DetailItem item) {
            return item.type;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
